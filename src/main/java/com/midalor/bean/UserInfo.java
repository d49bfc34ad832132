/*
 * Carries a sign-in result: an error code and message alongside the user id, session id and
 * encryptKey, all read-only here.
 */
package com.midalor.bean;

/** SignIn 的返回：登录用户 */
public class UserInfo {
	private int errorCode;
	private String errorMessage;
	private String userId;
	private String sessionId;
	private String encryptKey;

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getUserId() {
		return userId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getEncryptKey() {
		return encryptKey;
	}
}
