/*
 * Wraps the order list alone; there is no error code field.
 */
package com.midalor.bean;

import java.util.List;

/** GetMyOrders 的返回：订单列表 */
public class DingDanListBean {
	private List<DingDanBean> orderList;

	public List<DingDanBean> getOrderList() {
		return orderList;
	}
}
