/*
 * True only when external storage reports the mounted state; other helpers use it to choose image
 * locations.
 */
package com.midalor.utils;

import android.os.Environment;

public class CheckSdCard {

	/**
	 * 存储卡是否可用
	 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}
}
