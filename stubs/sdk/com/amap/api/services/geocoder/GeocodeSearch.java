// Stand-in for the AMap services SDK's GeocodeSearch (the real SDK cannot be had).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 地理编码：android.location.Geocoder 的回调式 getFromLocationName，结果在主线程回调。
 * rCode：0 成功，27 网络错误（服务报错），30 无地理编码服务。
 */
public class GeocodeSearch {
	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}

	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		this.context = context;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		String name = query.getLocationName();
		if (!Geocoder.isPresent()) {
			deliver(query, null, 30);
			return;
		}
		// 城市名不在地址里时拼在前面，限定到该城市
		String city = query.getCity();
		// AMap sends the city as a separate limit on the search; here it only becomes a prefix of
		// the name, and a name that already contains it is sent unchanged.
		if (city != null && city.length() > 0 && !name.contains(city)) {
			name = city + name;
		}
		LocationManagerProxy.getGeocoder(context).getFromLocationName(name, 1, new Geocoder.GeocodeListener() {
			public void onGeocode(List<Address> list) {
				deliver(query, list, 0);
			}

			public void onError(String message) {
				deliver(query, null, 27);
			}
		});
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
