/*
 * Holds an activity and reports its screen height in pixels by delegating to ScreenUtils.
 */
package com.android.widget.datetime;

import android.app.Activity;

import com.android.utils.ScreenUtils;

/**
 * 屏幕尺寸（像素）
 */
public class ScreenInfo {

	private final Activity activity;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
	}

	public int getHeight() {
		return ScreenUtils.getScreenHeight(activity);
	}
}
