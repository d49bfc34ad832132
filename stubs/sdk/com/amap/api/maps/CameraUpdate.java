// Stand-in for the AMap maps SDK's CameraUpdate (the real SDK cannot be had).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/** 一次镜头变化：新中心、新缩放级别或要容纳的范围（各自可为空）。 */
public final class CameraUpdate {
	final LatLng target;
	final Float zoom;
	final LatLngBounds bounds;
	final int padding;

	CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}
}
