// Stand-in for the AMap location SDK's LocationManagerProxy (the real SDK cannot be had).
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 定位交给 Android 的 LocationManager（网络、GPS 中存在的提供者，先送上次已知位置），
 * 地名由 android.location.Geocoder.getFromLocation 查出（城市、省、区、地址行），结果在主线程回调。
 */
public class LocationManagerProxy {
	private final Context context;
	private final LocationManager lm;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		lm = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** provider（如 "lbs"）只表示“任意可用方式”：网络和 GPS 中存在的都用上。 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		LocationListener inner = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// Coordinates are passed on as Android reports them (WGS-84), whereas AMap's own
				// location service gives GCJ-02 coordinates inside China.
				geocode(location, listener);
			}

			@Override
			public void onProviderDisabled(String p) {
			}

			@Override
			public void onProviderEnabled(String p) {
			}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {
			}
		};
		listeners.put(listener, inner);
		if (lm == null) {
			return;
		}
		List<String> all = lm.getAllProviders();
		Location last = null;
		for (String p : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			if (!all.contains(p)) {
				continue;
			}
			try {
				lm.requestLocationUpdates(p, minTime, minDistance, inner, Looper.getMainLooper());
				Location l = lm.getLastKnownLocation(p);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
			} catch (SecurityException e) {
				// 没有定位权限：与定位失败相同，不回调
			}
		}
		if (last != null) {
			geocode(last, listener);
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener inner = listeners.remove(listener);
		if (inner != null && lm != null) {
			lm.removeUpdates(inner);
		}
	}

	/** 停止全部定位。 */
	public void destory() {
		for (AMapLocationListener l : new ArrayList<AMapLocationListener>(listeners.keySet())) {
			removeUpdates(l);
		}
	}

	private static Geocoder geocoder;
	private static Context geocoderApp;

	/** 进程共用的 Geocoder，定位和 GeocodeSearch 都用它（Robolectric 测试用 ShadowGeocoder.setFromLocation 给它设结果）。 */
	public static synchronized Geocoder getGeocoder(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (geocoder == null || geocoderApp != app) {
			geocoder = new Geocoder(app);
			geocoderApp = app;
		}
		return geocoder;
	}

	// 查地名：回调式 getFromLocation，结果回到主线程
	private void geocode(final Location location, final AMapLocationListener listener) {
		final LocationListener inner = listeners.get(listener);
		getGeocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1, new Geocoder.GeocodeListener() {
			public void onGeocode(List<Address> list) {
				deliver(location, list, listener, inner);
			}

			public void onError(String message) {
				// 地名查不到：只送坐标
				deliver(location, null, listener, inner);
			}
		});
	}

	private void deliver(Location location, List<Address> list, final AMapLocationListener listener,
			final LocationListener inner) {
		final AMapLocation result = new AMapLocation(location);
		Address a = list != null && !list.isEmpty() ? list.get(0) : null;
		if (a != null) {
			result.setPlace(a.getLocality(), a.getAdminArea(), a.getSubLocality(),
					a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "");
		} else {
			result.setPlace("", "", "", "");
		}
		main.post(new Runnable() {
			public void run() {
				// 已 removeUpdates 的不再回调
				if (inner != null && listeners.get(listener) == inner) {
					listener.onLocationChanged(result);
				}
			}
		});
	}
}
