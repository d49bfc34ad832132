/*
 * Reads the app's own version name from the package manager; if the lookup fails, the stack trace
 * is printed and an empty string is returned.
 */
package com.midalor.updateapp;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

public class CurrentVersion {

	/**
	 * 当前应用的版本名（manifest 中的 versionName）
	 */
	public static String getVerName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}
}
