/*
 * Holds one offer: the deal title and image, its original and current price, and the garage
 * offering it, with that garage's id, name, score and distance.
 */
package com.midalor.bean;

/** 广告（优惠）条目 */
public class AdsBean {
	/**
	 * Prices, score and distance are all kept as text, and nothing in this class parses them.
	 */
	private String distance;
	private String image;
	private String title;
	private String garageName;
	private String garageScore;
	private String oriPrice;
	private String currPrice;
	private String garageId;

	public String getDistance() {
		return distance;
	}

	public String getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public String getGarageName() {
		return garageName;
	}

	public String getGarageScore() {
		return garageScore;
	}

	public String getOriPrice() {
		return oriPrice;
	}

	public String getCurrPrice() {
		return currPrice;
	}

	public String getGarageId() {
		return garageId;
	}
}
