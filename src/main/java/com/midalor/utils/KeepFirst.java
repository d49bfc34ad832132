/*
 * Keeps three small groups of strings in the private "first" preferences file: a first-launch
 * flag, a saved name and password pair, and a head-image value. Each save commits synchronously
 * and each read supplies a default when the key is absent.
 */
package com.midalor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 保存首次启动标记、登录帐号和默认头像
 */
public class KeepFirst {

	private static final String NAME = "first";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void keepFirst(Context context, String first) {
		Editor editor = sp(context).edit();
		editor.putString("first", first);
		// commit writes to disk before returning and blocks the calling thread.
		editor.commit();
	}

	// "1"表示已看过引导页
	public static String readFirstMsg(Context context) {
		// Default "0" covers a fresh install.
		return sp(context).getString("first", "0");
	}

	public static void saveUserInfo(Context context, String name, String pwd) {
		Editor editor = sp(context).edit();
		editor.putString("name", name);
		editor.putString("pwd", pwd);
		editor.commit();
	}

	// 返回 name,pwd；"," 表示没有保存
	public static String readUserInfo(Context context) {
		SharedPreferences sp = sp(context);
		return sp.getString("name", "") + "," + sp.getString("pwd", "");
	}

	public static void saveUserHead(Context context, String head) {
		Editor editor = sp(context).edit();
		editor.putString("userHead", head);
		editor.commit();
	}

	public static String readUserHead(Context context) {
		return sp(context).getString("userHead", "");
	}
}
