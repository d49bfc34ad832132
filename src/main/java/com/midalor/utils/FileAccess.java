/*
 * Builds and creates per-kind image folders, preferring the cache root on external storage and
 * falling back to the app's internal files directory when none is mounted.
 */
package com.midalor.utils;

import android.content.Context;

import java.io.File;

/**
 * 图片保存目录（已创建，结尾没有"/"）
 */
public class FileAccess {

	// 有存储卡时放在 yixiuge 下，否则放在应用目录
	private static String getDir(Context context, String name) {
		File dir;
		if (CheckSdCard.hasSdcard()) {
			// getDirectory returns the fixed cache root, so the folder becomes root/name.
			dir = new File(ImageDownloader.getDirectory(name), name);
		} else {
			dir = new File(context.getFilesDir(), name);
		}
		// Runs on every call; when the folder already exists nothing changes.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * 用户头像保存目录
	 */
	public static String GetUserHeadSavePath(Context context) {
		return getDir(context, "userhead");
	}

	/**
	 * 车行图片保存目录
	 */
	public static String GetGargaePicSavePath(Context context) {
		return getDir(context, "garagepic");
	}
}
