/*
 * Fetches the image bytes through ImageDownloader.fetch and writes them to bg.png in the app's
 * files directory, replacing it; a non-200 reply writes nothing and any exception is only printed.
 */
package com.midalor.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 下载启动页背景图，保存为 files/bg.png（同步，需在子线程调用）
 */
public class DownloaderSplashImage {

	public void downBgImg(String url, Context context) {
		try {
			byte[] data = ImageDownloader.fetch(url);
			if (data == null) {
				return;
			}
			FileOutputStream fos = new FileOutputStream(new File(context.getFilesDir(), "bg.png"));
			try {
				fos.write(data);
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
