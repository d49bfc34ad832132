/*
 * Holds one offer listed under a garage: id, title, text, original and current price, and score.
 * It must be Serializable because the Serializable garage record keeps these in its adList.
 */
package com.midalor.bean;

import java.io.Serializable;

/** 修理厂的优惠条目 */
public class KSXC_GarageAdxBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String text;
	private String oriPrice;
	private String currPrice;
	private String garageScore;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getOriPrice() {
		return oriPrice;
	}

	public String getCurrPrice() {
		return currPrice;
	}

	public String getGarageScore() {
		return garageScore;
	}
}
