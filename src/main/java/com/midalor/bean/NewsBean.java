/*
 * Holds one message: its id, the sender's id and avatar, the send time and the text, all as
 * strings.
 */
package com.midalor.bean;

/** 消息条目 */
public class NewsBean {
	private String msgId;
	private String sendUserId;
	private String sendTime;
	private String content;
	private String avatar;

	public String getMsgId() {
		return msgId;
	}

	public String getSendUserId() {
		return sendUserId;
	}

	public String getSendTime() {
		return sendTime;
	}

	public String getContent() {
		return content;
	}

	public String getAvatar() {
		return avatar;
	}
}
