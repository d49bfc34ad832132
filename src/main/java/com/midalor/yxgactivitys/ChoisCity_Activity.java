/*
 * Lists the city names passed in the "strCitys" extra and, on a tap, geocodes the chosen name
 * asynchronously with GeocodeSearch. On success, onGeocodeSearched stores the first address's
 * coordinates, the city and the trimmed province through KeepLocation, returns result code 1 and
 * finishes. Other outcomes show a toast and leave the screen open.
 */
package com.midalor.yxgactivitys;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.midalor.adapter.City_ListViewAdapter;
import com.midalor.utils.KeepLocation;
import com.midalor.utils.Logger;
import com.midalor.utils.MyToast;

import java.util.List;

/**
 * 选择城市
 */
public class ChoisCity_Activity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		GeocodeSearch.OnGeocodeSearchListener {
	private ListView list;
	private List<String> strCitys;
	private GeocodeSearch geocoderSearch;
	private ImageView titlebar_return;
	/**
	 * Set in onItemClick before the search starts and read in onGeocodeSearched, so it holds the
	 * last tapped city.
	 */
	private String strCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citychoice);
		
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);

		titlebar_return = (ImageView) findViewById(R.id.imgClose);
		titlebar_return.setOnClickListener(this);

		strCitys = getIntent().getStringArrayListExtra("strCitys");
		list.setAdapter(new City_ListViewAdapter(this, strCitys));
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgClose:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		strCity = strCitys.get(position);
		getLatlon(strCity);
	}

	// 高德地理编码搜索
	public void getLatlon(String name) {
		GeocodeQuery query = new GeocodeQuery(name, name);// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
		geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
	}

	/**
	 * 根据城市名字查询经纬度返回
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				String latLon = address.getLatLonPoint().toString();
				// Expects the point's text to be two parts joined by a comma; part 1 is passed to
				// keepLocation before part 0.
				String[] latlng = latLon.split(",");

				// 获取格式化后的城市
				String province = address.getProvince();
				Logger.e("我选择的城市", "经纬度值:" + latLon + ":::" + strCity + ">>" + address.getProvince());

				// Example: "广东省" becomes "广东" and "北京市" becomes "北京". replace removes every
				// occurrence of the character, not only a trailing one.
				if (province.contains("省")) {
					province = province.replace("省", "");
				}
				if (province.contains("市")) {
					province = province.replace("市", "");
				}

				KeepLocation.keepLocation(getApplicationContext(), latlng[1], latlng[0], strCity, "", province);

				// ChoisProvince_Activity waits for result code 1 before passing its own result on.
				setResult(1);
				finish();
			} else {
				MyToast.myToast(ChoisCity_Activity.this, R.string.no_result);
			}
		} else if (rCode == 27) {
			MyToast.myToast(ChoisCity_Activity.this, R.string.error_network);
		} else if (rCode == 32) {
			MyToast.myToast(ChoisCity_Activity.this, R.string.error_key);
		} else {
			MyToast.myToast(ChoisCity_Activity.this, R.string.error_other);
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
