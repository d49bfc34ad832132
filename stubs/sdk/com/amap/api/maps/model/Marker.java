// Stand-in for the AMap maps SDK's Marker (the real SDK cannot be had).
package com.amap.api.maps.model;

import android.view.View;

import java.util.ArrayList;

/** 地图上的标记：保存代码给的一切，不绘制。 */
public class Marker {
	/** 由 AMap 实现：用 InfoWindowAdapter 生成信息窗。 */
	public interface InfoWindowHost {
		View makeInfoWindow(Marker m);
	}

	private final InfoWindowHost host;
	private LatLng position;
	private final String title, snippet;
	private final ArrayList<BitmapDescriptor> icons;
	private final boolean draggable, perspective;
	private final float anchorU, anchorV;
	private final int period;
	private float rotateAngle;
	private View infoWindow;

	public Marker(MarkerOptions o, InfoWindowHost host) {
		this.host = host;
		position = o.position;
		title = o.title;
		snippet = o.snippet;
		icons = o.icons;
		draggable = o.draggable;
		perspective = o.perspective;
		anchorU = o.anchorU;
		anchorV = o.anchorV;
		period = o.period;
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

	public ArrayList<BitmapDescriptor> getIcons() {
		return icons;
	}

	public boolean isDraggable() {
		return draggable;
	}

	public boolean isPerspective() {
		return perspective;
	}

	public float getAnchorU() {
		return anchorU;
	}

	public float getAnchorV() {
		return anchorV;
	}

	public int getPeriod() {
		return period;
	}

	public float getRotateAngle() {
		return rotateAngle;
	}

	public void setRotateAngle(float a) {
		rotateAngle = a;
	}

	/** 打开信息窗：取 InfoWindowAdapter.getInfoWindow，为 null 时取 getInfoContents。 */
	public void showInfoWindow() {
		infoWindow = host.makeInfoWindow(this);
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	public boolean isInfoWindowShown() {
		return infoWindow != null;
	}

	/** 当前信息窗的视图（未打开为 null）。 */
	public View getInfoWindowView() {
		return infoWindow;
	}
}
