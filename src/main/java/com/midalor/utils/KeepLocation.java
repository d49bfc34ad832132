/*
 * Persists the last known location as strings in the private "location" preferences and reads each
 * back with an empty default. The seven-argument save forwards to the five-argument one, which
 * writes longitude, latitude, city and province; RouteActivity joins the two coordinates to place
 * the user marker.
 */
package com.midalor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 保存定位信息
 */
public class KeepLocation {

	private static final String NAME = "location";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void keepLocation(Context context, String lng, String lat,
			String city, String citycode, String province, String district,
			String desc) {
		// district and desc are not passed on.
		keepLocation(context, lng, lat, city, citycode, province);
	}

	// 只保存下面读取的值（citycode、district、desc 没有读取处）
	public static void keepLocation(Context context, String lng, String lat,
			String city, String citycode, String province) {
		// Coordinates are kept as the decimal strings the caller formatted, so readers must parse
		// them.
		Editor editor = sp(context).edit();
		editor.putString("lng", lng);
		editor.putString("lat", lat);
		editor.putString("city", city);
		editor.putString("province", province);
		editor.commit();
	}

	// 没有保存时为""，readLng+","+readLat 为"," 表示没有坐标
	public static String readLng(Context context) {
		return sp(context).getString("lng", "");
	}

	public static String readLat(Context context) {
		return sp(context).getString("lat", "");
	}

	public static String readCity(Context context) {
		return sp(context).getString("city", "");
	}

	public static String reaProvince(Context context) {
		return sp(context).getString("province", "");
	}
}
