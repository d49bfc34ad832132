// Stand-in for the AMap maps SDK's Marker (the real SDK cannot be had).
package com.amap.api.maps.model;

/** 地图上的标记：保存标题和说明，不绘制。 */
public class Marker {
	private final String title, snippet;

	public Marker(MarkerOptions o) {
		title = o.title;
		snippet = o.snippet;
	}

	/** 不绘制，位置不用。 */
	public void setPosition(LatLng p) {
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** 不绘制，角度不用。 */
	public void setRotateAngle(float a) {
	}

	/** 信息窗不绘制。 */
	public void showInfoWindow() {
	}
}
