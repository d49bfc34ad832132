// Stand-in for the AMap services SDK's GeocodeAddress (the real SDK cannot be had).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/** 一条地理编码结果：坐标和省份。 */
public class GeocodeAddress {
	private final LatLonPoint point;
	private final String province;

	public GeocodeAddress(LatLonPoint point, String province) {
		this.point = point;
		this.province = province == null ? "" : province;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getProvince() {
		return province;
	}
}
