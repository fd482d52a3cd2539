/*
 * Writes error-level messages to the Android log.
 */
package com.android.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
