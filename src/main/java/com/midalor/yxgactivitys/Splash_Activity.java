/*
 * Splash screen that shows a stored background image, if there is one, while it asks for a
 * location fix, then moves on to Main. The first fix from onLocationChanged(AMapLocation) is saved
 * with KeepLocation and opens Main; run(), posted ten seconds later, opens Main instead if no fix
 * has arrived and stops the location updates. stopLocation is also called from onPause, and its
 * null check makes a second call do nothing.
 */
package com.midalor.yxgactivitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.midalor.utils.KeepLocation;
import com.midalor.utils.Logger;
import com.midalor.utils.MyToast;

import java.io.File;

public class Splash_Activity extends BaseActivity implements AMapLocationListener, Runnable{
	private TextView myLocation;
	private LocationManagerProxy mAMapLocManager = null;
	private AMapLocation aMapLocation;
	private Handler handler = new Handler();
	private ImageView imgbg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);	
		imgbg = (ImageView) findViewById(R.id.img);
		
		// If bg.png is missing or cannot be decoded, the image from the layout stays.
		File file = new File(getApplication().getFilesDir()
				.getAbsolutePath() + "/" + "bg.png");
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file
					.getAbsolutePath());
			 if (bitmap != null) {
				 imgbg.setImageBitmap(bitmap);
				}
		} 
		mAMapLocManager = LocationManagerProxy.getInstance(this);
		// Asks the "lbs" provider for updates at most every 5000 ms or every 10 m.
		mAMapLocManager.requestLocationUpdates("lbs", 5000, 10, this);
		handler.postDelayed(this, 10000);//设置超过十秒还未实现定位回调stopLocation()方法防止无限制请求定位
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		stopLocation();//停止定位
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(this);
	}

	/**
	 * 销毁定位
	 */
	private void stopLocation(){
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;
	}
	/**
	 * These plain Location callbacks are left empty; only the AMapLocation overload below acts on
	 * a fix.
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

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			aMapLocation = location;
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
		
			String city = location.getCity();
			String citycode = location.getCityCode();
			String province =location.getProvince();
			String district=location.getDistrict()	;
			// Every "市" in the city name is removed, e.g. "X市" becomes "X".
			if(city.contains("市")){
				city = city.replace("市", "");
			}
			String desc = "";
			// desc stays empty when the fix carries no extras bundle.
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				desc = locBundle.getString("desc");
			}
			// Longitude comes before latitude, each turned into text by string concatenation.
			KeepLocation.keepLocation(getApplicationContext(), geoLng+"", geoLat+"", city, citycode, province, district, desc);
			String str = ("定位成功:(" + geoLng + "," + geoLat + ")"+city);
			KeepLocation.keepLocation(getApplicationContext(), geoLng+"", geoLat+"", city, citycode, province, district, desc);
			Logger.e("msg", str);
			// The delayed run() is removed only in onDestroy. Until then it relies on aMapLocation
			// being set here to avoid starting Main a second time.
			myStartActivity();
		}
	}
	
	@Override
	public void run() {
		// The timeout acts only when no fix was recorded; once onLocationChanged has set
		// aMapLocation, it does nothing.
		if(aMapLocation==null){
			MyToast.myToast(getApplicationContext(), "定位失败");
			stopLocation();//销毁掉定位
			myStartActivity();
		}
		
	}
	
	private void myStartActivity() {
		startActivity(new Intent(this, Main.class));
		finish();
	}
}
