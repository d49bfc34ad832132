/*
 * Orders CityBean objects by comparing, as plain strings, what PinyinUtils.getPingYin returns for
 * each city's pinyin field.
 */
package com.midalor.utils;

import com.midalor.bean.CityBean;

import java.util.Comparator;

/**
 * 根据拼音来排列城市
 *
 */
public class PinyinComparator implements Comparator {


	@Override
	public int compare(Object o1, Object o2) {
		CityBean mSortModel1 = (CityBean) o1;
		CityBean mSortModel2 = (CityBean) o2;
		String str1 = PinyinUtils.getPingYin(mSortModel1.getCityPy());
		// Only an exact "ZQ" is rewritten, so that city sorts among the C entries.
		if (str1.equals("ZQ")) {
			str1="CQ";
		}
		String str2 = PinyinUtils.getPingYin(mSortModel2.getCityPy());
		if (str2.equals("ZQ")) {
			str2="CQ";
		}
		return str1.compareTo(str2);
	}

}
