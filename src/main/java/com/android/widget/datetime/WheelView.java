/*
 * Exposes the picker's protected row count, wrap-around flag and text sizes as setters. A
 * row-count change requests layout because the measured height depends on it; the other setters
 * only redraw.
 */
package com.android.widget.datetime;

import android.content.Context;
import android.util.AttributeSet;

import com.belmelix.ynhsj.city.ScrollerNumberPicker;

/**
 * 日期滚轮：滚动选择器加上可见行数和循环滚动的设置
 */
public class WheelView extends ScrollerNumberPicker {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVisibleItems(int count) {
		itemNumber = count;
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	void setTextSize(float normal, float selected) {
		normalTextSize = normal;
		selectedTextSize = selected;
		invalidate();
	}
}
