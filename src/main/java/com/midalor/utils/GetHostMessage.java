/*
 * Fills a new DisplayMetrics from the activity's default display, giving callers screen width,
 * height and density.
 */
package com.midalor.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class GetHostMessage {

	/**
	 * 获取屏幕尺寸
	 */
	public static DisplayMetrics getHostPixels(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
}
