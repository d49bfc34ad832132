/*
 * Builds a crop request for the given image Uri; the caller starts it with startActivityForResult
 * and reads the small bitmap from the result's extras.
 */
package com.midalor.utils;

import android.content.Intent;
import android.net.Uri;

public class PhotoUtils {

	/**
	 * 裁剪图片的Intent，结果在 extras 的 "data" 中返回 Bitmap
	 */
	public static Intent startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框比例 1:1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 输出图片大小
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		return intent;
	}
}
