/*
 * Pairs an error code with the car-series body that came with it.
 */
package com.midalor.bean;

/** getBrandCarTypes 的返回：品牌下的车系 */
public class Brand {
	private int errorCode;
	private BrandCarType body;

	public int getErrorCode() {
		return errorCode;
	}

	public BrandCarType getBody() {
		return body;
	}
}
