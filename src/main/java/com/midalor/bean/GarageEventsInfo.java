/*
 * Holds one garage activity entry; only userId is private, and the other fields are public and can
 * be read directly.
 */
package com.midalor.bean;

/** 修理厂动态条目 */
public class GarageEventsInfo {
	private String userId;
	public String nickName;
	public String avatar;
	public String content;
	public String updateTime;

	public String getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}
}
