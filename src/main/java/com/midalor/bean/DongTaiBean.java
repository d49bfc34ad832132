/*
 * Holds one user activity entry: its text and the time it was updated.
 */
package com.midalor.bean;

/** 用户动态条目 */
public class DongTaiBean {
	private String content;
	private String updateTime;

	public String getContent() {
		return content;
	}

	public String getUpdateTime() {
		return updateTime;
	}
}
