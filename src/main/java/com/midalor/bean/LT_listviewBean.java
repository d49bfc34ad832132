/*
 * Holds one chat line's sender flag and message, both of which can be read and written; the title
 * can only be set.
 */
package com.midalor.bean;

/** 聊天的一行（a 为 true 时是好友发的） */
public class LT_listviewBean {
	private boolean a;
	private String message;
	private String title;

	public boolean isA() {
		return a;
	}

	public void setA(boolean a) {
		this.a = a;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
