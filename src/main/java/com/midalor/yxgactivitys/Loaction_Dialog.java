/*
 * Dialog-style activity whose result code tells the caller what happened. Re-locate asks the AMap
 * proxy for network location updates and arms a 10-second timeout on the same Handler; the first
 * non-null fix stores the city through KeepLocation, tears both down and finishes with result 1.
 * Choose-city opens the province picker for request 2 and turns its result 2 into result 3.
 * stopLocation is the one teardown path, used on success, timeout and onDestroy.
 */
package com.midalor.yxgactivitys;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.midalor.utils.KeepLocation;
import com.midalor.utils.MyToast;

/**
 * 定位对话框：重新定位（结果 1）、选择城市（结果 3）、取消。
 */
public class Loaction_Dialog extends BaseActivity implements View.OnClickListener,
		AMapLocationListener, Runnable {
	private Button btnReLocation;
	private Button btnChoisCity;
	private Button btnCacel;
	private LocationManagerProxy mAMapLocManager;
	/**
	 * Created on the main thread, so the timeout, which is this activity's run, executes there
	 * too.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_dialog);
		btnReLocation = (Button) findViewById(R.id.btnReLocation);
		btnChoisCity = (Button) findViewById(R.id.btnChoisCity);
		btnCacel = (Button) findViewById(R.id.btnCacel);
		btnReLocation.setOnClickListener(this);
		btnChoisCity.setOnClickListener(this);
		btnCacel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReLocation:
			// 与 Splash 相同："lbs"，5000 ms / 10 m，10 秒未定位则停止
			btnReLocation.setEnabled(false);
			// The button stays disabled while waiting, so a second tap cannot register another
			// listener and timeout.
			btnReLocation.setText("正在定位...");
			mAMapLocManager = LocationManagerProxy.getInstance(this);
			mAMapLocManager.requestLocationUpdates("lbs", 5000, 10, this);
			// The activity itself is the Runnable; stopLocation removes it, so a fix within 10
			// seconds cancels the timeout.
			handler.postDelayed(this, 10000);
			break;
		case R.id.btnChoisCity:
			startActivityForResult(new Intent(this, ChoisProvince_Activity.class), 2);
			break;
		case R.id.btnCacel:
			finish();
			break;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			String city = location.getCity();
			// replace removes every 市 in the name, e.g. 西安市 becomes 西安.
			if (city.contains("市")) {
				city = city.replace("市", "");
			}
			// Saved as decimal strings, longitude first, the order RouteActivity reads back.
			KeepLocation.keepLocation(getApplicationContext(), location.getLongitude() + "",
					location.getLatitude() + "", city, location.getCityCode(), location.getProvince());
			// Stops before finishing so no more fixes arrive while the activity closes.
			stopLocation();
			setResult(1);
			finish();
		}
	}

	/** 超时：10 秒内没有定位结果 */
	@Override
	public void run() {
		// The proxy is null after a fix or teardown, so a late timeout does nothing.
		if (mAMapLocManager != null) {
			stopLocation();
			MyToast.myToast(getApplicationContext(), "定位失败");
			btnReLocation.setEnabled(true);
			btnReLocation.setText("重新定位");
		}
	}

	private void stopLocation() {
		handler.removeCallbacks(this);
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		// Cleared so run and a repeated stopLocation, such as onDestroy after a fix, find nothing
		// to stop.
		mAMapLocManager = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ChoisProvince 在选定城市（已存入 KeepLocation）后返回 2
		if (requestCode == 2 && resultCode == 2) {
			// Result 3 tells the caller the city came from the picker rather than a new fix.
			setResult(3);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Covers leaving mid-locate, so neither the listener nor the pending timeout outlives the
		// activity.
		stopLocation();
		super.onDestroy();
	}

	/**
	 * Only the AMapLocation overload is used; this android.location overload and the provider
	 * callbacks are required by the listener interface and do nothing.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
