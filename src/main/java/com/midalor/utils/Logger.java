/*
 * Wraps Log.e so a null message is logged as the text "null".
 */
package com.midalor.utils;

import android.util.Log;

public class Logger {

	// msg可以为null（Log.e不接受null）
	public static void e(String tag, String msg) {
		Log.e(tag, msg == null ? "null" : msg);
	}
}
