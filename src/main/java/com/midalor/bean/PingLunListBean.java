/*
 * Wraps the user's comments, using the same entry type as the repair-price list, with an error
 * code and a message.
 */
package com.midalor.bean;

import java.util.List;

/** GetMyComments 的返回：我的评论 */
public class PingLunListBean {
	private int errorCode;
	private List<WXBJ_InfoBean> commentList;
	private String errorMessage;

	public int getErrorCode() {
		return errorCode;
	}

	public List<WXBJ_InfoBean> getCommentList() {
		return commentList;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
