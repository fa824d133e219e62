/*
 * Formats a date with the given SimpleDateFormat pattern in the default locale, building a new
 * formatter on each call.
 */
package com.zaltefen.ydzf.henan.jysb.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

	public static String dateToStr(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}
}
