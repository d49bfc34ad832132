/*
 * Writes a bitmap to a file directly under the external storage root, replacing any file there;
 * failures to open or write reach the caller as IOException.
 */
package com.midalor.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SavaBitmapToSD {

	/**
	 * 把图片保存为存储卡根目录下的 fileName（覆盖），bitmap为null时不保存
	 */
	public static void saveMyBitmap(String fileName, Bitmap bitmap)
			throws IOException {
		if (bitmap == null) {
			return;
		}
		File file = new File(Environment.getExternalStorageDirectory(),
				fileName);
		FileOutputStream out = new FileOutputStream(file);
		try {
			// Always JPEG at quality 100, whatever extension the file name has.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
