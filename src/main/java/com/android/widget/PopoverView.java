/*
 * Shows its content in a box with a triangular arrow pointing at a screen rectangle, placed inside
 * a given ViewGroup. showPopoverFromRectInViewGroup works out the size, position, arrow path and
 * padding, then adds the view to the group. dispatchDraw fills the box and the arrow from the
 * background set through setBackgroundDrawable. dissmissPopover removes the view, with or without
 * a fade.
 */
package com.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

/**
 * 气泡提示：内容区加一个指向目标矩形的箭头，加到给定的 ViewGroup 里显示。
 * 箭头方向 1 表示箭头朝上（气泡在矩形下方），其他值表示箭头朝下（气泡在矩形上方）。
 * 背景图画在内容区，箭头用同一背景填充。
 */
public class PopoverView extends FrameLayout {

	private Drawable popoverBackground;
	/**
	 * The content size in pixels, without the arrow; set it before showing, because it fixes the
	 * popover's width and height.
	 */
	private Point contentSize = new Point(200, 100);
	private final Path arrow = new Path();
	private final int arrowSize;
	private boolean arrowUp = true;

	public PopoverView(Context context) {
		super(context);
		// The arrow is 8dp both high and half-wide; at density 2 it is 16px.
		arrowSize = (int) (8 * getResources().getDisplayMetrics().density);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setBackgroundDrawable(Drawable background) {
		// 不作为整个 View 的背景，由 dispatchDraw 画在内容区和箭头上
		popoverBackground = background;
		invalidate();
	}

	public void setContentSizeForViewInPopover(Point size) {
		contentSize = size;
	}

	public void setPopoverContentView(View view) {
		removeAllViews();
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** view 在屏幕上的位置 */
	public static Rect getFrameForView(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
	}

	public void showPopoverFromRectInViewGroup(ViewGroup group, Rect rect, int arrowDirection, boolean animated) {
		int[] origin = new int[2];
		group.getLocationOnScreen(origin);
		Rect target = new Rect(rect);
		// Converts the screen rectangle to coordinates relative to the group's top-left corner.
		target.offset(-origin[0], -origin[1]);
		arrowUp = arrowDirection == 1;
		int width = contentSize.x;
		int height = contentSize.y + arrowSize;
		// Centres the box on the target and clamps it inside the group. With width 200, group
		// width 400 and target centre 300, left = min(200, 200) = 200. With centre 50, left clamps
		// to 0 while arrowX stays 50, so the arrow still points at the target.
		int left = Math.max(0, Math.min(target.centerX() - width / 2, group.getWidth() - width));
		// The arrow points up from the box top to the target's bottom edge; otherwise the box ends
		// at the target's top edge.
		int top = arrowUp ? target.bottom : target.top - height;
		int arrowX = target.centerX() - left;
		// The arrow's base sits at arrowSize from the arrow side. With height 116 and arrowSize
		// 16, a downward arrow has its base at 100 and its tip at 116.
		int base = arrowUp ? arrowSize : height - arrowSize;
		arrow.reset();
		arrow.moveTo(arrowX, arrowUp ? 0 : height);
		arrow.lineTo(arrowX - arrowSize, base);
		arrow.lineTo(arrowX + arrowSize, base);
		arrow.close();
		// Padding on the arrow side keeps children out of the arrow strip; dispatchDraw also uses
		// it to find the box area.
		setPadding(0, arrowUp ? arrowSize : 0, 0, arrowUp ? 0 : arrowSize);
		// A view can have only one parent, so it is detached before being added again.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		// 用平移定位，父布局是 RelativeLayout 或 FrameLayout 都从左上角开始
		setTranslationX(left - group.getPaddingLeft());
		// Group padding is subtracted because children are laid out from the group's padding edge,
		// while target was measured from its outer edge.
		setTranslationY(top - group.getPaddingTop());
		group.addView(this, new ViewGroup.LayoutParams(width, height));
		setVisibility(VISIBLE);
		if (animated) {
			AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
			fadeIn.setDuration(200);
			startAnimation(fadeIn);
		}
	}

	public void dissmissPopover(boolean animated) {
		final ViewGroup parent = (ViewGroup) getParent();
		if (parent == null) {
			return;
		}
		Runnable remove = new Runnable() {
			@Override
			public void run() {
				parent.removeView(PopoverView.this);
				setVisibility(GONE);
				// Restores alpha after a fade-out, so the next show is not invisible.
				setAlpha(1);
			}
		};
		if (animated) {
			animate().alpha(0).setDuration(200).withEndAction(remove);
		} else {
			remove.run();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (popoverBackground != null) {
			// First the background fills only the box area between the paddings.
			popoverBackground.setBounds(0, getPaddingTop(), getWidth(), getHeight() - getPaddingBottom());
			popoverBackground.draw(canvas);
			canvas.save();
			// Then, clipped to the arrow triangle, the same background is drawn over the whole
			// view, so the arrow shows that background.
			canvas.clipPath(arrow);
			popoverBackground.setBounds(0, 0, getWidth(), getHeight());
			popoverBackground.draw(canvas);
			canvas.restore();
		}
		super.dispatchDraw(canvas);
	}
}
