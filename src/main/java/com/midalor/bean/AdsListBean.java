/*
 * Wraps the offer list together with the error code that came with it.
 */
package com.midalor.bean;

import java.util.List;

/** GetAds 的返回：广告列表 */
public class AdsListBean {
	private int errorCode;
	private List<AdsBean> adList;

	public int getErrorCode() {
		return errorCode;
	}

	public List<AdsBean> getAdList() {
		return adList;
	}
}
