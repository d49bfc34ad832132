// Stand-in for the AMap location SDK's AMapLocationListener (the real SDK cannot be had).
package com.amap.api.location;

import android.location.LocationListener;

/**
 * 定位回调：onLocationChanged(AMapLocation) 收到带地名的定位结果。
 */
public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
