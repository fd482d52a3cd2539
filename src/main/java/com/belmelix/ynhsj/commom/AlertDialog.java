/*
 * Shows a non-cancelable two-button message dialog as soon as it is constructed; the caller then
 * fills in text and wires the buttons through setters. Every setter therefore works on a dialog
 * that is already visible. Only the close cross dismisses it on its own, so button listeners must
 * call dismiss themselves.
 */
package com.belmelix.ynhsj.commom;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmelix.ynhsj.R;

public class AlertDialog {
	Context context;
	android.app.AlertDialog ad;
	TextView tv_content;
	RelativeLayout re_conten_layout;
	LinearLayout ll_close; //关闭弹出框的X
	TextView  cBtn ,qBtn;
	
	/**
	 * show() runs before setContentView because the builder-made dialog installs its default
	 * content when first shown, which would otherwise replace the custom layout. Clearing
	 * FLAG_ALT_FOCUSABLE_IM lets the soft keyboard serve any inputs in the layout.
	 */
	public AlertDialog(Context context) {
		this.context = context;
		ad = new android.app.AlertDialog.Builder(context).create();
		ad.setCanceledOnTouchOutside(false);
		ad.setCancelable(false);
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.commom_dialog);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		tv_content =  (TextView) window.findViewById(R.id.tv_content);
		re_conten_layout = (RelativeLayout) window.findViewById(R.id.re_conten_layout);
		ll_close = (LinearLayout) window.findViewById(R.id.ll_close);
		cBtn = (TextView) window.findViewById(R.id.alertdialog_id_cancel);
		qBtn = (TextView) window.findViewById(R.id.alertdialog_id_ok);
		ll_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		qBtn.setText(text);
		qBtn.setOnClickListener(listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		cBtn.setText(text);
		cBtn.setOnClickListener(listener);
	}
	
	public void setGoneButton() {
		cBtn.setVisibility(View.GONE);
	}

	public void setRedCrossDisPlay(int crossDisPlay) {
		ll_close.setVisibility(crossDisPlay);
	}

	/**
	 * Passing false strips the text's compound drawables. Passing true leaves whatever the layout
	 * defines, so an icon removed by an earlier false call stays removed. A null Boolean throws on
	 * unboxing.
	 */
	public void setContent(Boolean showWarningIcon,String content) {
		if(!showWarningIcon){
			tv_content.setCompoundDrawables(null, null, null, null);
		}
		tv_content.setText(content);
	}

	public void setContentTextColor(int color){
		tv_content.setTextColor(color);
	}
	
	public void dismiss(){
		ad.dismiss();
	}
	
	
}
