/*
 * Holds a friend's id, nickname and avatar URL, all settable; the friend-list adapter shows nick
 * and head and skips the download when head is empty.
 */
package com.midalor.bean;

/** 腾讯/新浪好友（邀请好友） */
public class TencentBean {
	private String head;
	private String id;
	private String nick;

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
}
