/*
 * Collects the fields of a new-shop form: name, address, phone and emergency phone, province and
 * city, a position string, a description and an avatar. Every field has a setter so the form can
 * be filled in step by step, and every field except the avatar also has a getter.
 */
package com.midalor.bean;

/** 上传店铺（AddGarage）表单 */
public class SCDPBean {
	private String garageName;
	private String address;
	private String tel;
	private String emergency_tel;
	private String province;
	private String city;
	/**
	 * The position is a single string; nothing here checks its format.
	 */
	private String position;
	private String description;
	private String avatar;

	public String getGarageName() {
		return garageName;
	}

	public void setGarageName(String garageName) {
		this.garageName = garageName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmergency_tel() {
		return emergency_tel;
	}

	public void setEmergency_tel(String emergency_tel) {
		this.emergency_tel = emergency_tel;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
