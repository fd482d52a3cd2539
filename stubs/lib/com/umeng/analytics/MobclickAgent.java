/*
 * 替身（stand-in）：友盟统计 SDK 的 MobclickAgent，只有应用调用的成员。本机不上报，只把事件写入日志。
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Context methods log only the class name of the context passed.
 */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onPageStart(String page) {
		Log.d(TAG, "pageStart " + page);
	}

	public static void onPageEnd(String page) {
		Log.d(TAG, "pageEnd " + page);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getName());
	}

	public static void onProfileSignIn(String userId) {
		Log.d(TAG, "signIn " + userId);
	}

	public static void onProfileSignOff() {
		Log.d(TAG, "signOff");
	}
}
