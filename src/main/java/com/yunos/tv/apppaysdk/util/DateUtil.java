/*
 * Builds date strings with a Chinese locale; formatNow gives the current time as year-month-day
 * and hours:minutes:seconds on a 24-hour clock.
 */
package com.yunos.tv.apppaysdk.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 
 * 获取系统时间的类
 * 
 */
public class DateUtil {

	public static DateFormat createDateFormat(String aFormat) {
		DateFormat lDateFormat = new SimpleDateFormat(aFormat, Locale.CHINA);
		// Non-lenient, so parsing with this format rejects out-of-range fields instead of rolling
		// them over.
		lDateFormat.setLenient(false);
		return lDateFormat;
	}

	public static String formatNow() {
		DateFormat dateFormat = createDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		return formatDate(date, dateFormat);
	}

	public static String formatDate(Date aDate, DateFormat aFormat) {
		String lDateTime = null;
		if (aDate != null && aFormat != null) {
			lDateTime = aFormat.format(aDate);
		}
		return lDateTime;
	}

}
