// Stand-in for the AMap maps SDK's BitmapDescriptorFactory (the real SDK cannot be had).
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	/** 默认标记（不绘制，色相不用）。 */
	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor();
	}
}
