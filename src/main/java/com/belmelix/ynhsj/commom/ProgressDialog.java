/*
 * Shows a loading message and a frame animation in a view added directly to the WindowManager,
 * while an AlertDialog is shown alongside and carries the cancel listener. show adds the view on
 * every call, and dismiss removes it only while mWm is set, so callers should dismiss before
 * showing again. A Handler drives the animation in timed steps until dismiss clears them.
 */
package com.belmelix.ynhsj.commom;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmelix.ynhsj.R;

/**
 * Dialog加载对话框
 */
@SuppressLint("HandlerLeak")
public class ProgressDialog {
	Context context;
	AlertDialog ad;
	View view;
	ImageView img_loading;
	TextView tv_loading;
	WindowManager.LayoutParams params;
	WindowManager mWm;
	AnimationDrawable animationDrawable;
	/**
	 * Message 0 starts the animation and schedules message 1 after 10 s; message 1 stops it and
	 * schedules message 0 after 1 s, so the loop runs 10 s, pauses 1 s and repeats.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				animationDrawable.start();
				mHandler.sendEmptyMessageDelayed(1, 10000);
				break;
			case 1:
				animationDrawable.stop();
				mHandler.sendEmptyMessageDelayed(0, 1000);
				break;
			default:
				break;
			}
		};
	};

	@SuppressLint("InflateParams")
	public ProgressDialog(Context context) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		ad.setCanceledOnTouchOutside(false);
		view = LayoutInflater.from(context).inflate(R.layout.commom_progress_layout, null);
		tv_loading = (TextView) view.findViewById(R.id.tv_loading);
		img_loading = (ImageView) view.findViewById(R.id.img_loading);
		// The image in commom_progress_layout must be an AnimationDrawable, or this cast throws.
		animationDrawable = (AnimationDrawable) img_loading.getDrawable();
	}

	@SuppressLint("InflateParams")
	public void show(int msgRe) {
		tv_loading.setText(context.getResources().getString(msgRe));
		mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		params = new WindowManager.LayoutParams();
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		params.gravity = Gravity.CENTER;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The message and animation live in this separately added window, not inside the
		// AlertDialog.
		mWm.addView(view, params);
		ad.show();
		// The first animation step starts 1 s after showing.
		mHandler.sendEmptyMessageDelayed(0, 1000);
	}

	public void dismiss() {
		// Removing both message types ends the animation loop; the mWm check makes a second
		// dismiss, or a dismiss before show, skip removeView.
		mHandler.removeMessages(0);
		mHandler.removeMessages(1);
		if (mWm != null) {
			mWm.removeView(view);
			mWm = null;
		}
		if (ad != null) {
			ad.dismiss();
		}
	}

	public void setMsg(String msg) {
		tv_loading.setText(msg);
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
		// Cancel events come only from the AlertDialog, not from the added view.
		ad.setOnCancelListener(cancelListener);
	}

	public boolean isShowing() {
		// Reports the AlertDialog's state only, not the separately added view.
		return ad.isShowing();
	}
}
