/*
 * Wraps the activity list with an error code and a message; here the error code is a string, not
 * an int.
 */
package com.midalor.bean;

import java.util.List;

/** 用户动态列表 */
public class DongTaiList {
	private String errorCode;
	private List<DongTaiBean> eventList;
	private String errorMessage;

	public String getErrorCode() {
		return errorCode;
	}

	public List<DongTaiBean> getEventList() {
		return eventList;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
