/*
 * Holds one repair-price comment: the sender's id, name and avatar, the send time, what it belongs
 * to by id and name, a car-type image, the repair subject, hours and price, the text, a worth
 * status and two reply counts.
 */
package com.midalor.bean;

import java.io.Serializable;

/** 维修比价（评论）条目 */
public class WXBJ_InfoBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String commentId;
	private String avatar;
	private String sendUserId;
	private String sendUserName;
	private String sendTime;
	private String belongId;
	private String belongName;
	private String carTypeImg;
	private String repairSubject;
	/**
	 * Hours and price are stored as text, so any arithmetic on them must parse them first.
	 */
	private String repairHours;
	private String repairPrice;
	private String content;
	private String repairWorthStatus;
	/**
	 * Pro replies and ordinary replies are counted separately, and each reads 0 when it was never
	 * set.
	 */
	private int proReplyCount;
	private int normalReplyCount;

	public String getCommentId() {
		return commentId;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getSendUserId() {
		return sendUserId;
	}

	public String getSendUserName() {
		return sendUserName;
	}

	public String getSendTime() {
		return sendTime;
	}

	public String getBelongId() {
		return belongId;
	}

	public String getBelongName() {
		return belongName;
	}

	public String getCarTypeImg() {
		return carTypeImg;
	}

	public String getRepairSubject() {
		return repairSubject;
	}

	public String getRepairHours() {
		return repairHours;
	}

	public String getRepairPrice() {
		return repairPrice;
	}

	public String getContent() {
		return content;
	}

	public String getRepairWorthStatus() {
		return repairWorthStatus;
	}

	public int getProReplyCount() {
		return proReplyCount;
	}

	public int getNormalReplyCount() {
		return normalReplyCount;
	}
}
