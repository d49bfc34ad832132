/*
 * Wraps a list of full garage records together with an error code.
 */
package com.midalor.bean;

import java.util.List;

/** QueryGarages 的返回：修理厂列表 */
public class KSXC_GarageBean {
	private int errorCode;
	private List<KSXC_GarageInfoBean> garageList;

	public int getErrorCode() {
		return errorCode;
	}

	public List<KSXC_GarageInfoBean> getGarageList() {
		return garageList;
	}
}
