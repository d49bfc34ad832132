/*
 * Wraps one user profile with an error code and the error message that comes with it.
 */
package com.midalor.bean;

/** GetProfile 的返回：个人资料 */
public class GRZLList {
	private int errorCode;
	private GRZL_Bean data;
	private String errorMessage;

	public int getErrorCode() {
		return errorCode;
	}

	public GRZL_Bean getData() {
		return data;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
