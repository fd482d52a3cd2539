/*
 * Reuses WheelMain's wheels but always passes false to the parent, so the time wheels stay hidden
 * whatever the argument is.
 */
package com.android.widget.datetime;

import android.view.View;

/**
 * 只选年、月的滚轮（账单申请时间筛选）；布局里的日、时、分滚轮隐藏。getTime 返回 "yyyy-MM"。
 */
public class WheelMainToBillApply extends WheelMain {

	public WheelMainToBillApply(View view, boolean hasSelectTime) {
		super(view, false);
		setShown(wv_day, false);
	}

	@Override
	public String getTime() {
		return String.format("%d-%02d", getYear(), getMonth());
	}
}
