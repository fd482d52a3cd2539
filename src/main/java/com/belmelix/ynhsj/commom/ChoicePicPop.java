/*
 * Shows a full-width photo source popup with three buttons through static methods. Each call to
 * showAtLocation inflates a new view and replaces both static fields, so dismiss and isShown act
 * on the most recent popup. Calling either of them before any show throws a NullPointerException.
 */
package com.belmelix.ynhsj.commom;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.android.utils.ScreenUtils;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;

/**
 * 选择图片弹框工具类
 */
@SuppressLint("InflateParams")
public class ChoicePicPop {
	private static PopupWindow choicePicPop;
	private static View choicePicView;

	/**
	 * 用于展示图片弹框
	 * 
	 * @param onClickListener
	 *            点击事件监听器
	 * @param onKeyListener
	 *            点击回退键事件监听器
	 * @param parent
	 *            父view
	 * @param gravity
	 *            位置（和系统api一至）
	 * @param x
	 *            x值
	 * @param y
	 *            y值
	 */
	public static void showAtLocation(View.OnClickListener onClickListener,
			View.OnKeyListener onKeyListener, View parent, int gravity, int x, int y) {
		choicePicView = LayoutInflater.from(App.getInstance()).inflate(
				R.layout.choicepicpop, null);
		// The height is the screen height minus the status bar; for example, a 1920 px screen with
		// a 60 px bar gives 1860.
		choicePicPop = new PopupWindow(choicePicView, ViewGroup.LayoutParams.MATCH_PARENT,
				ScreenUtils.getScreenHeight(App.getInstance())
						- ScreenUtils.getStatusHeight(App.getInstance()));
		choicePicPop.setOutsideTouchable(true);
		choicePicPop.setAnimationStyle(R.style.popWindow_animation);
		choicePicPop.update();
		choicePicPop.setTouchable(true);
		// The popup and its root view both take focus, so key events such as back reach
		// onKeyListener.
		choicePicPop.setFocusable(true);
		choicePicView.setFocusableInTouchMode(true);
		choicePicView.setOnKeyListener(onKeyListener);

		Button photoGraph = (Button) choicePicView
				.findViewById(R.id.photoGraph);
		Button choicePic = (Button) choicePicView.findViewById(R.id.choicePic);
		Button cancel = (Button) choicePicView.findViewById(R.id.cancel);

		// All three buttons share one listener, which must tell them apart by view id.
		photoGraph.setOnClickListener(onClickListener);
		choicePic.setOnClickListener(onClickListener);
		cancel.setOnClickListener(onClickListener);

		choicePicPop.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * 关闭弹出
	 */
	public static void dismiss() {
		choicePicPop.dismiss();
	}

	/**
	 * @return false 未显示 true 显示中
	 */
	public static boolean isShown() {
		return choicePicView.isShown();
	}

}
