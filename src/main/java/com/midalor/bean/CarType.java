/*
 * Pairs an error code with the brand-list body that came with it.
 */
package com.midalor.bean;

/** GetBrands 的返回：品牌列表 */
public class CarType {
	private int errorCode;
	private CarTypeBrandList body;

	public int getErrorCode() {
		return errorCode;
	}

	public CarTypeBrandList getBody() {
		return body;
	}
}
