// Stand-in for the AMap maps SDK's Marker (the real SDK cannot be had).
package com.amap.api.maps.model;

import android.view.View;

/** 地图上的标记：保存代码给的一切，不绘制。 */
public class Marker {
	/** 由 AMap 实现：用 InfoWindowAdapter 生成信息窗。 */
	public interface InfoWindowHost {
		View makeInfoWindow(Marker m);
	}

	private final InfoWindowHost host;
	private LatLng position;
	private final String title, snippet;
	private View infoWindow;

	public Marker(MarkerOptions o, InfoWindowHost host) {
		this.host = host;
		position = o.position;
		title = o.title;
		snippet = o.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng p) {
		position = p;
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

	/** 打开信息窗：取 InfoWindowAdapter.getInfoWindow，为 null 时取 getInfoContents。 */
	public void showInfoWindow() {
		infoWindow = host.makeInfoWindow(this);
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	/** 当前信息窗的视图（未打开为 null）。 */
	public View getInfoWindowView() {
		return infoWindow;
	}
}
