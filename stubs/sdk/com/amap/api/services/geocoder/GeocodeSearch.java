// Stand-in for the AMap services SDK's GeocodeSearch (the real SDK cannot be had).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 地理编码：android.location.Geocoder.getFromLocationName（API 33 起用回调式，更早的在后台线程），
 * 结果在主线程回调。rCode：0 成功，27 网络错误（IOException 或服务报错），30 无地理编码服务，33 参数错误。
 */
public class GeocodeSearch {
	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}

	private static Geocoder geocoder;
	private static Context geocoderApp;

	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		this.context = context;
	}

	/** 进程共用的 Geocoder（Robolectric 测试用 ShadowGeocoder.setFromLocation 给它设结果）。 */
	public static synchronized Geocoder getGeocoder(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (geocoder == null || geocoderApp != app) {
			geocoder = new Geocoder(app);
			geocoderApp = app;
		}
		return geocoder;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		String name = query.getLocationName();
		if (name == null || name.length() == 0) {
			deliver(query, null, 33);
			return;
		}
		if (!Geocoder.isPresent()) {
			deliver(query, null, 30);
			return;
		}
		// 城市名不在地址里时拼在前面，限定到该城市
		String city = query.getCity();
		if (city != null && city.length() > 0 && !name.contains(city)) {
			name = city + name;
		}
		final String fullName = name;
		final Geocoder g = getGeocoder(context);
		if (Build.VERSION.SDK_INT >= 33) {
			g.getFromLocationName(fullName, 1, new Geocoder.GeocodeListener() {
				public void onGeocode(List<Address> list) {
					deliver(query, list, 0);
				}

				public void onError(String message) {
					deliver(query, null, 27);
				}
			});
			return;
		}
		new Thread() {
			public void run() {
				try {
					deliver(query, g.getFromLocationName(fullName, 1), 0);
				} catch (IOException e) {
					deliver(query, null, 27);
				}
			}
		}.start();
	}

	private void deliver(GeocodeQuery query, List<Address> list, final int rCode) {
		List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
		if (list != null) {
			for (Address a : list) {
				if (a.hasLatitude() && a.hasLongitude()) {
					found.add(new GeocodeAddress(new LatLonPoint(a.getLatitude(), a.getLongitude()), a.getAdminArea()));
				}
			}
		}
		final GeocodeResult result = new GeocodeResult(found);
		main.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGeocodeSearched(result, rCode);
				}
			}
		});
	}
}
