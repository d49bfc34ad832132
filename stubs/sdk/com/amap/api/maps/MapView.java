// Stand-in for the AMap maps SDK's MapView (the real SDK cannot be had).
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

/**
 * 地图视图：一块浅色空白，不绘制地图。onCreate 后且挂到窗口时回调一次 OnMapLoadedListener。
 */
public class MapView extends View {
	private AMap map;
	private boolean created;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE8EEF0);
	}

	public void onCreate(Bundle savedInstanceState) {
		created = true;
		if (isAttachedToWindow()) {
			postLoaded();
		}
	}

	public AMap getMap() {
		if (map == null) {
			map = new AMap(this);
		}
		return map;
	}

	/**
	 * Empty here; the real MapView resumes and pauses its map rendering in these lifecycle calls.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		if (map != null) {
			map.clear();
		}
		created = false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (created) {
			postLoaded();
		}
	}

	private void postLoaded() {
		post(new Runnable() {
			public void run() {
				if (created) {
					getMap().onLoaded();
				}
			}
		});
	}
}
