// Stand-in for the AMap maps SDK's BitmapDescriptor (the real SDK cannot be had).
package com.amap.api.maps.model;

/** 标记图标；这里只记下默认标记的色相。 */
public class BitmapDescriptor {
	private final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}

	public float getHue() {
		return hue;
	}
}
