/*
 * Wraps a list of repair-price comments with an error code but no message.
 */
package com.midalor.bean;

import java.util.List;

/** 维修比价（评论）列表 */
public class WXBJ_InfoListBean {
	private int errorCode;
	private List<WXBJ_InfoBean> commentList;

	public int getErrorCode() {
		return errorCode;
	}

	public List<WXBJ_InfoBean> getCommentList() {
		return commentList;
	}
}
