// Stand-in for the AMap maps SDK's Projection (the real SDK cannot be had).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

/**
 * 屏幕像素与经纬度互换：以镜头中心为视图中心，每度 256*2^zoom/360 像素（等距投影）。
 */
public class Projection {
	private final AMap map;

	Projection(AMap map) {
		this.map = map;
	}

	private double ppd() {
		return 256 * Math.pow(2, map.getCameraZoom()) / 360.0;
	}

	private LatLng center() {
		LatLng t = map.getCameraTarget();
		return t != null ? t : new LatLng(0, 0);
	}

	public Point toScreenLocation(LatLng p) {
		LatLng c = center();
		int x = (int) Math.round(map.width() / 2.0 + (p.longitude - c.longitude) * ppd());
		// AMap's map is Web Mercator, so its vertical pixels per degree grow with latitude; here
		// they are even.
		int y = (int) Math.round(map.height() / 2.0 - (p.latitude - c.latitude) * ppd());
		return new Point(x, y);
	}

	public LatLng fromScreenLocation(Point p) {
		LatLng c = center();
		double lng = c.longitude + (p.x - map.width() / 2.0) / ppd();
		double lat = c.latitude - (p.y - map.height() / 2.0) / ppd();
		return new LatLng(lat, lng);
	}
}
