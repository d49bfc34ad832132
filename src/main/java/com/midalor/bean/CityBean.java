package com.midalor.bean;

/** 省份（首字母、省名、城市） */
public class CityBean {
	private String cityPy;
	private String province;
	private String city;

	public CityBean(String cityPy, String province, String city) {
		this.cityPy = cityPy;
		this.province = province;
		this.city = city;
	}

	public String getCityPy() {
		return cityPy;
	}

	public String getProvince() {
		return province;
	}
}
