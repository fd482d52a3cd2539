/*
 * Formats a Date as yyyy-MM-dd HH:mm:ss; a new formatter per call means none is shared between
 * threads.
 */
package com.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式
 */
public class TimeUtil {

	/**
	 * 格式为 yyyy-MM-dd HH:mm:ss
	 */
	public static String formatDateTime(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
	}
}
