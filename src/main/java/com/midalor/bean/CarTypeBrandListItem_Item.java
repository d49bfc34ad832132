/*
 * Holds one brand's name and image URL, read-only, Serializable with a fixed serialVersionUID.
 */
package com.midalor.bean;

import java.io.Serializable;

/** 品牌 */
public class CarTypeBrandListItem_Item implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Name;
	private String ImgUrl;

	public String getName() {
		return Name;
	}

	public String getImgUrl() {
		return ImgUrl;
	}
}
