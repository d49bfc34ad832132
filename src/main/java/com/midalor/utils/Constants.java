/*
 * Holds one fixed map coordinate as a shared LatLng constant.
 */
package com.midalor.utils;

import com.amap.api.maps.model.LatLng;

public class Constants {

	public static final LatLng XIAN = new LatLng(34.341568, 108.940174);// 西安
}
