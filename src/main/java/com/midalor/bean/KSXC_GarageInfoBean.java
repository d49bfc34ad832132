/*
 * Holds one garage: id, name, score, distance, description and address, its offers, a position
 * string, the owner's id, name and avatar, two phone numbers, and the car types it serves as a
 * single text field. The record is Serializable, and so are its offer entries, so the whole record
 * serializes.
 */
package com.midalor.bean;

import java.io.Serializable;
import java.util.List;

/** 修理厂信息 */
public class KSXC_GarageInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String garageId;
	/**
	 * garageName is public as well as having a getter, so it can also be read or written directly.
	 */
	public String garageName;
	private String score;
	private String distance;
	private String description;
	private String address;
	private List<KSXC_GarageAdxBean> adList;
	/**
	 * The position is kept as one string; nothing here splits it into parts.
	 */
	private String position;
	private String ownerUserId;
	private String ownerName;
	private String ownerAvatar;
	private String tel;
	private String emergencyTel;
	private String carTypeNames;

	public String getGarageId() {
		return garageId;
	}

	public String getGarageName() {
		return garageName;
	}

	public String getScore() {
		return score;
	}

	public String getDistance() {
		return distance;
	}

	public String getDescription() {
		return description;
	}

	public String getAddress() {
		return address;
	}

	public List<KSXC_GarageAdxBean> getAdList() {
		return adList;
	}

	public String getPosition() {
		return position;
	}

	public String getOwnerUserId() {
		return ownerUserId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public String getOwnerAvatar() {
		return ownerAvatar;
	}

	public String getTel() {
		return tel;
	}

	public String getEmergencyTel() {
		return emergencyTel;
	}

	public String getCarTypeNames() {
		return carTypeNames;
	}
}
