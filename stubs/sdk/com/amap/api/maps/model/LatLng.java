// Stand-in for the AMap maps SDK's LatLng (the real SDK cannot be had).
package com.amap.api.maps.model;

/** 地理坐标（纬度、经度）。 */
public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
