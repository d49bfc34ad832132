/*
 * Wraps saved garages as full garage records under data, with an error code and a message.
 */
package com.midalor.bean;

import java.util.List;

/** GetMyGarages 的返回：收藏的修理厂 */
public class SC_GarageInfo_Bean {
	private int errorCode;
	private List<KSXC_GarageInfoBean> data;
	private String errorMessage;

	public int getErrorCode() {
		return errorCode;
	}

	public List<KSXC_GarageInfoBean> getData() {
		return data;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
