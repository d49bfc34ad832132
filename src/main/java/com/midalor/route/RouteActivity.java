/*
 * Shows a map with up to two markers, the shop from the "position" extra and the device location
 * read back from KeepLocation, then fits the camera around whichever of them parsed. Both
 * coordinate strings go through toLatLng, which returns null for anything missing or unparsable,
 * so a bad value only drops its marker. The MapView is driven by forwarding each activity
 * lifecycle callback to it.
 */
package com.midalor.route;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.midalor.utils.KeepLocation;
import com.midalor.yxgactivitys.BaseActivity;
import com.midalor.yxgactivitys.R;

/**
 * 查看路线：地图上标出店铺（extra "position" = "经度,纬度"）和我的位置，镜头容纳两者；下方显示店铺地址。
 */
public class RouteActivity extends BaseActivity {
	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_activity);
		mapView = (MapView) findViewById(R.id.map);
		// MapView must receive onCreate with the saved state before getMap is used below.
		mapView.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.titlebar_tv)).setText("查看路线");
		findViewById(R.id.titlebar_return).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// A missing address shows as empty text, but the raw value, possibly null, is still used
		// as the marker title.
		String address = getIntent().getStringExtra("address");
		((TextView) findViewById(R.id.address)).setText(address == null ? "" : address);

		AMap aMap = mapView.getMap();
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		// Counts the markers added, because building bounds needs at least one included point;
		// with zero the camera is left where it is.
		int points = 0;
		LatLng garage = toLatLng(getIntent().getStringExtra("position"));
		if (garage != null) {
			aMap.addMarker(new MarkerOptions().position(garage).title(address)
					.icon(BitmapDescriptorFactory.defaultMarker(0)));
			bounds.include(garage);
			points++;
		}
		// Both parts are empty strings when nothing was saved, so the joined value is "," and
		// toLatLng returns null for it.
		LatLng me = toLatLng(KeepLocation.readLng(this) + "," + KeepLocation.readLat(this));
		if (me != null) {
			aMap.addMarker(new MarkerOptions().position(me).title("我的位置")
					.icon(BitmapDescriptorFactory.defaultMarker(240)));
			bounds.include(me);
			points++;
		}
		if (points > 0) {
			// 50 is the padding in pixels kept around the bounds; with a single point the bounds
			// shrink to that point.
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
		}
	}

	/** "经度,纬度" → LatLng；缺值为 null */
	private static LatLng toLatLng(String position) {
		if (position == null) {
			return null;
		}
		String[] s = position.split(",");
		if (s.length < 2 || s[0].trim().length() == 0 || s[1].trim().length() == 0) {
			return null;
		}
		try {
			// The text holds longitude first while LatLng takes latitude first, so the parts are
			// swapped: "108.9,34.3" gives LatLng(34.3, 108.9).
			return new LatLng(Double.parseDouble(s[1].trim()), Double.parseDouble(s[0].trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
