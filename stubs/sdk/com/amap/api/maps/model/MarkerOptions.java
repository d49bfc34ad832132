// Stand-in for the AMap maps SDK's MarkerOptions (the real SDK cannot be had).
package com.amap.api.maps.model;

import java.util.ArrayList;

/** 标记的设置项，链式写法；位置、图标、锚点、透视、拖动和动画周期只关乎绘制，不保存。 */
public class MarkerOptions {
	String title, snippet;

	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	/**
	 * Drops the point, unlike AMap's MarkerOptions, which keeps it and returns it from
	 * getPosition().
	 */
	public MarkerOptions position(LatLng p) {
		return this;
	}

	public MarkerOptions title(String t) {
		title = t;
		return this;
	}

	public MarkerOptions snippet(String s) {
		snippet = s;
		return this;
	}

	public MarkerOptions icons(ArrayList<BitmapDescriptor> list) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor d) {
		return this;
	}

	public MarkerOptions perspective(boolean b) {
		return this;
	}

	public MarkerOptions draggable(boolean b) {
		return this;
	}

	public MarkerOptions period(int p) {
		return this;
	}
}
