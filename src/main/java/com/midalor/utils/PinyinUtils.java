/*
 * Converts Chinese text to upper-case pinyin without tones through pinyin4j, either as initials or
 * as full syllables. Both public paths go through spell, which walks each char, asks pinyin for
 * its first reading and falls back to the char itself when there is none. getAlpha gives the same
 * result as converterToFirstSpell.
 */
package com.midalor.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（多音字取第一个读音，如 重→ZHONG、长→ZHANG）
 */
public class PinyinUtils {

	private static HanyuPinyinOutputFormat format() {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		// WITHOUT_TONE drops tone marks and numbers, so readings come back as plain letters like
		// ZHONG.
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		return format;
	}

	// 汉字的拼音，非汉字返回null
	private static String pinyin(char c, HanyuPinyinOutputFormat format) {
		try {
			String[] arr = PinyinHelper.toHanyuPinyinStringArray(c, format);
			// pinyin4j returns null for a char that is not Chinese, which sends it to the fallback
			// in spell.
			if (arr != null && arr.length > 0) {
				return arr[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 汉字转首字母（大写），如 北京→BJ；其他字符原样（字母转大写）
	 */
	public static String converterToFirstSpell(String chines) {
		return spell(chines, true);
	}

	/**
	 * 首字母（大写），如 重庆→ZQ
	 */
	public static String getAlpha(String str) {
		return converterToFirstSpell(str);
	}

	/**
	 * 汉字转全拼（大写），其他字符不变
	 */
	public static String getPingYin(String str) {
		return spell(str, false);
	}

	// initials 为 true 时只取首字母，非汉字转大写；否则取全拼，非汉字不变
	private static String spell(String str, boolean initials) {
		HanyuPinyinOutputFormat format = format();
		StringBuffer sb = new StringBuffer();
		// str must not be null; work is per UTF-16 char, so a character outside the basic plane is
		// copied as its two surrogate chars.
		for (char c : str.toCharArray()) {
			String py = pinyin(c, format);
			if (py != null) {
				// Example with initials: "北京a1" gives B, J, then A and 1, so "BJA1".
				sb.append(initials ? py.substring(0, 1) : py);
			} else {
				sb.append(initials ? Character.toUpperCase(c) : c);
			}
		}
		return sb.toString();
	}
}
