/*
 * Wraps one garage's details, the same type used for entries in garage lists, with an error code.
 */
package com.midalor.bean;

/** GetGarage 的返回：修理厂详情 */
public class GarageDetailBean {
	private int errorCode;
	private KSXC_GarageInfoBean data;

	public int getErrorCode() {
		return errorCode;
	}

	public KSXC_GarageInfoBean getData() {
		return data;
	}
}
