/*
 * 替身（stand-in）：极光推送 SDK 的 JPushInterface，只有应用调用的成员。本机不连推送服务器：
 * 别名记在替身自己的 SharedPreferences（文件 jpush，键 alias）里，界面的前后台切换写入日志。
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public class JPushInterface {

	private static final String TAG = "JPushInterface";

	/**
	 * This only logs; the JPush SDK uses onResume and onPause for its usage statistics, which
	 * nothing here records.
	 */
	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getName());
	}

	/** 设置本机的推送别名；"" 或 null 清除别名 */
	public static void setAlias(Context context, String alias) {
		SharedPreferences.Editor editor = context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit();
		if (TextUtils.isEmpty(alias)) {
			editor.remove("alias");
		} else {
			editor.putString("alias", alias);
		}
		editor.apply();
		Log.d(TAG, "alias " + alias);
	}
}
