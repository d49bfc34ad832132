// Stand-in for the AMap services SDK's LatLonPoint (the real SDK cannot be had).
package com.amap.api.services.core;

/** 经纬度点；toString 为 "纬度,经度"。 */
public class LatLonPoint {
	private final double latitude;
	private final double longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return latitude + "," + longitude;
	}
}
