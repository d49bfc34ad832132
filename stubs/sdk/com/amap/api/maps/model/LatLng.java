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

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LatLng)) {
			return false;
		}
		LatLng l = (LatLng) o;
		return Double.compare(latitude, l.latitude) == 0 && Double.compare(longitude, l.longitude) == 0;
	}

	@Override
	public int hashCode() {
		return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode();
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
