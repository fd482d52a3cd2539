/*
 * Keeps a left and a right arrow image in step with a horizontal scroll position. The left arrow
 * shows while the view is scrolled away from the start; the right arrow shows while content lies
 * beyond the right edge. setSomeParam supplies the content view, the arrows and the Activity.
 */
package com.android.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * 可横向滚动的标签栏：左边还有标签时显示左箭头，右边还有标签时显示右箭头。
 * view 是滚动内容（标签栏的布局）。
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

	private View view;
	private ImageView leftImage;
	private ImageView rightImage;
	private Activity activity;

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSomeParam(View view, ImageView leftImage, ImageView rightImage, Activity activity) {
		this.view = view;
		this.leftImage = leftImage;
		this.rightImage = rightImage;
		this.activity = activity;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Layout can change the widths, so the arrows are recomputed there as well as on scroll.
		showArrows(getScrollX());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		showArrows(l);
	}

	private void showArrows(int scrollX) {
		// Until setSomeParam is called nothing is updated; a finishing Activity is skipped.
		if (view == null || activity.isFinishing()) {
			return;
		}
		leftImage.setVisibility(scrollX > 0 ? View.VISIBLE : View.GONE);
		// With a content width of 1000 and a view width of 400, the right arrow hides once scrollX
		// reaches 600.
		rightImage.setVisibility(scrollX + getWidth() < view.getWidth() ? View.VISIBLE : View.GONE);
	}
}
