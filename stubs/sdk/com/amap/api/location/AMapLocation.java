// Stand-in for the AMap location SDK's AMapLocation (the real SDK cannot be had).
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

/**
 * 一次定位结果：Android 的 Location 加上地理编码得到的省、市、区和描述（extras "desc"）。
 */
public class AMapLocation extends Location {
	private String city = "";
	private String province = "";
	private String district = "";

	public AMapLocation(Location l) {
		super(l);
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return "";
	}

	public String getProvince() {
		return province;
	}

	public String getDistrict() {
		return district;
	}

	/** 由 LocationManagerProxy 填入地名；null 记为 ""。 */
	void setPlace(String city, String province, String district, String desc) {
		this.city = city == null ? "" : city;
		this.province = province == null ? "" : province;
		this.district = district == null ? "" : district;
		Bundle b = new Bundle();
		b.putString("desc", desc == null ? "" : desc);
		setExtras(b);
	}
}
