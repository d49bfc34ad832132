/*
 * Holds one order as text: its number and time, the garage it was placed with, the offer title and
 * current price, and a status.
 */
package com.midalor.bean;

/** 订单条目 */
public class DingDanBean {
	private String orderNumber;
	private String orderTime;
	private String garageId;
	private String garageName;
	private String adTitle;
	private String currPrice;
	/**
	 * The status is kept as raw text; nothing here maps it to fixed states.
	 */
	private String status;

	public String getOrderNumber() {
		return orderNumber;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public String getGarageId() {
		return garageId;
	}

	public String getGarageName() {
		return garageName;
	}

	public String getAdTitle() {
		return adTitle;
	}

	public String getCurrPrice() {
		return currPrice;
	}

	public String getStatus() {
		return status;
	}
}
