/*
 * Serializable result of a version check: an int errorCode plus a list of Version entries kept
 * under errorMessage; UpdateApp reads the first entry as the latest release.
 */
package com.midalor.bean;

import java.io.Serializable;
import java.util.List;

public class UpdateVersion implements Serializable {
	private static final long serialVersionUID = 1L;
	private int errorCode;
	private List<Version> errorMessage;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public List<Version> getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(List<Version> errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	
	
}
