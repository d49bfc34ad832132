/*
 * Copies a GRZL_Bean's profile fields into the private "usermsg" preferences as strings and reads
 * each back one at a time. str replaces a null field with a per-key default, and each key's read
 * default equals its save default, so a missing key and a null field read the same. The whole
 * profile is written in one commit.
 */
package com.midalor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.midalor.bean.GRZL_Bean;

/**
 * 保存登录用户的个人资料
 */
public class KeepUserMsg {

	private static final String NAME = "usermsg";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	// null 存为 def
	private static String str(Object value, String def) {
		// Concatenation uses the value's toString, so a numeric field such as 12 is stored as
		// "12".
		return value == null ? def : value + "";
	}

	/**
	 * bean must not be null, since every getter is called.
	 */
	public static void keepUserMsg(Context context, GRZL_Bean bean) {
		Editor editor = sp(context).edit();
		editor.putString("userId", str(bean.getUserId(), ""));
		editor.putString("nickname", str(bean.getNickname(), ""));
		editor.putString("signature", str(bean.getSignature(), "null"));// "null"表示没有签名
		editor.putString("avatar", str(bean.getAvatar(), ""));
		editor.putString("myCarTypes", str(bean.getMyCarTypes(), ""));
		editor.putString("myCarTypeName", str(bean.getMyCarTypeName(), ""));
		editor.putString("adress", str(bean.getAdress(), ""));
		editor.putString("isPro", str(bean.getIsPro(), "0"));
		// All eight keys are applied together in one commit.
		editor.commit();
	}

	public static String readUserId(Context context) {
		return sp(context).getString("userId", "");
	}

	public static String readUserNickname(Context context) {
		return sp(context).getString("nickname", "");
	}

	public static String readUserSinature(Context context) {
		return sp(context).getString("signature", "null");
	}

	public static String readUserAvtar(Context context) {
		return sp(context).getString("avatar", "");
	}

	public static String readUserMyCarTypes(Context context) {
		return sp(context).getString("myCarTypes", "");
	}

	public static String readUserMyCarTypeName(Context context) {
		return sp(context).getString("myCarTypeName", "");
	}

	public static String readUserAdress(Context context) {
		return sp(context).getString("adress", "");
	}

	// "1"表示专业用户
	public static String readUserIsPro(Context context) {
		return sp(context).getString("isPro", "0");
	}
}
