// Stand-in for the AMap maps SDK's CameraUpdateFactory (the real SDK cannot be had).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	/** 中心移到 latLng，缩放不变。 */
	public static CameraUpdate changeLatLng(LatLng latLng) {
		return new CameraUpdate(latLng, null, null, 0);
	}

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(null, zoom, null, 0);
	}

	/** 让范围 bounds 整个落在地图里，四周留 padding 像素。 */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(null, null, bounds, padding);
	}
}
