// Stand-in for the AMap maps SDK's MarkerOptions (the real SDK cannot be had).
package com.amap.api.maps.model;

import java.util.ArrayList;

/** 标记的设置项，链式写法。 */
public class MarkerOptions {
	float anchorU = 0.5f, anchorV = 1f;
	LatLng position;
	String title, snippet;
	ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();
	boolean perspective, draggable;
	int period = 20;

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MarkerOptions position(LatLng p) {
		position = p;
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
		icons = new ArrayList<BitmapDescriptor>(list);
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor d) {
		icons = new ArrayList<BitmapDescriptor>();
		icons.add(d);
		return this;
	}

	public MarkerOptions perspective(boolean b) {
		perspective = b;
		return this;
	}

	public MarkerOptions draggable(boolean b) {
		draggable = b;
		return this;
	}

	public MarkerOptions period(int p) {
		period = p;
		return this;
	}
}
