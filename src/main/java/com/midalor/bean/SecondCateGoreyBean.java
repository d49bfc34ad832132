/*
 * Holds one category name and its children, which are of the same type, so categories can nest to
 * any depth.
 */
package com.midalor.bean;

import java.util.List;

/** 优惠分类及其子分类 */
public class SecondCateGoreyBean {
	private String categoryName;
	private List<SecondCateGoreyBean> subCategory;

	public String getCategoryName() {
		return categoryName;
	}

	public List<SecondCateGoreyBean> getSubCategory() {
		return subCategory;
	}
}
