/*
 * Holds one friend as text: user id, user name, nickname and avatar, read-only.
 */
package com.midalor.bean;

/** 好友条目 */
public class HaoYouBean {
	private String userId;
	private String userName;
	private String nickname;
	private String avatar;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}
}
