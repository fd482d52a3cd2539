/*
 * Checks whether a string parses as a date in the given SimpleDateFormat pattern; strict parsing
 * means out-of-range fields such as month 13 return false.
 */
package com.android.widget.datetime;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 判断字符串是否为给定格式的日期
 */
public class JudgeDate {

	public static boolean isDate(String date, String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		dateFormat.setLenient(false);
		try {
			dateFormat.parse(date);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
