/*
 * Holds a province and its pinyin initial; the constructor is the only place either one is set, so
 * both stay fixed once built.
 */
package com.midalor.bean;

/** 省份（首字母、省名）；city 参数不保存，没有读取处 */
public class CityBean {
	private String cityPy;
	private String province;

	public CityBean(String cityPy, String province, String city) {
		this.cityPy = cityPy;
		this.province = province;
	}

	public String getCityPy() {
		return cityPy;
	}

	public String getProvince() {
		return province;
	}
}
