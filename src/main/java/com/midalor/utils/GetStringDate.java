/*
 * Formats the current time as year-month-day hour:minute in the device's default time zone.
 */
package com.midalor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GetStringDate {

	/**
	 * 当前时间，用于“最后更新”
	 */
	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
