/*
 * Wraps the friend list alone; there is no error code field.
 */
package com.midalor.bean;

import java.util.List;

/** GetMyFriends 的返回：好友列表 */
public class HaoYouListBean {
	private List<HaoYouBean> friendList;

	public List<HaoYouBean> getFriendList() {
		return friendList;
	}
}
