// Stand-in for the AMap maps SDK's AMap (the real SDK cannot be had).
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图对象。不绘制：只保存标记和镜头（中心、缩放），供界面和测试读回。
 */
public class AMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng target;
	private float zoom = 10;
	private boolean loaded;
	private OnMapLoadedListener mapLoaded;

	AMap(MapView view) {
		this.view = view;
	}

	public void clear() {
		markers.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(options);
		markers.add(m);
		return m;
	}

	public void moveCamera(CameraUpdate u) {
		if (u.target != null) {
			target = u.target;
		}
		if (u.zoom != null) {
			zoom = u.zoom;
		}
		if (u.bounds != null) {
			target = u.bounds.getCenter();
			fitZoom(u.bounds, u.padding);
		}
	}

	// 视图已有大小时，取能容纳范围的最大缩放级别（3-19）
	private void fitZoom(LatLngBounds b, int padding) {
		int w = width() - 2 * padding, h = height() - 2 * padding;
		if (w <= 0 || h <= 0) {
			return;
		}
		double lngSpan = b.northeast.longitude - b.southwest.longitude;
		double latSpan = b.northeast.latitude - b.southwest.latitude;
		double z = 19;
		if (lngSpan > 0) {
			z = Math.min(z, log2(w * 360.0 / (256 * lngSpan)));
		}
		if (latSpan > 0) {
			// AMap draws a Mercator map that stretches latitude, so for ranges far from the
			// equator this linear estimate gives a higher zoom than the real map would.
			z = Math.min(z, log2(h * 360.0 / (256 * latSpan)));
		}
		zoom = (float) Math.max(3, Math.floor(z));
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2);
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** 标记不绘制，无从点按。 */
	public void setOnMarkerClickListener(OnMarkerClickListener l) {
	}

	/** 信息窗不绘制，无从点按。 */
	public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) {
	}

	/** 标记不绘制，无从拖动。 */
	public void setOnMarkerDragListener(OnMarkerDragListener l) {
	}

	public void setOnMapLoadedListener(OnMapLoadedListener l) {
		mapLoaded = l;
	}

	/** 信息窗不绘制，不用生成。 */
	public void setInfoWindowAdapter(InfoWindowAdapter a) {
	}

	/** 当前的全部标记。 */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** 镜头中心（从未移动过为 null）。 */
	public LatLng getCameraTarget() {
		return target;
	}

	public float getCameraZoom() {
		return zoom;
	}

	// MapView 创建并挂到窗口后调用一次
	void onLoaded() {
		if (!loaded) {
			loaded = true;
			if (mapLoaded != null) {
				mapLoaded.onMapLoaded();
			}
		}
	}

	int width() {
		return view.getWidth();
	}

	int height() {
		return view.getHeight();
	}
}
