/*
 * Wraps the message list with an error code and a message; the code is kept as a string.
 */
package com.midalor.bean;

import java.util.List;

/** 消息列表 */
public class NewsList {
	private String errorCode;
	private List<NewsBean> msgList;
	private String errorMessage;

	public String getErrorCode() {
		return errorCode;
	}

	public List<NewsBean> getMsgList() {
		return msgList;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
