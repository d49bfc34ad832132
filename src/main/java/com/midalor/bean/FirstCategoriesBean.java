/*
 * Wraps the top-level offer categories with an error code; each category can hold nested
 * sub-categories.
 */
package com.midalor.bean;

import java.util.List;

/** GetAdCategories 的返回：优惠分类 */
public class FirstCategoriesBean {
	private int errorCode;
	private List<SecondCateGoreyBean> categoryList;

	public int getErrorCode() {
		return errorCode;
	}

	public List<SecondCateGoreyBean> getCategoryList() {
		return categoryList;
	}
}
