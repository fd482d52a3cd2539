/*
 * Shows a non-cancelable single-button message dialog. It has no close cross and ignores the back
 * key, so it stays open until dismiss is called, typically from the listener given to
 * setPositiveButton.
 */
package com.belmelix.ynhsj.commom;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmelix.ynhsj.R;

public class AlertDialogOneBtn {
	Context context;
	android.app.AlertDialog ad;
	TextView tv_content;
	RelativeLayout re_conten_layout;
	TextView  qBtn;
	
	public AlertDialogOneBtn(Context context) {
		this.context = context;
		ad = new android.app.AlertDialog.Builder(context).create();
		ad.setCanceledOnTouchOutside(false);
		ad.setCancelable(false);
		// The dialog is shown before its layout is set, so the custom view replaces the default
		// content instead of being overwritten by it.
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.commom_dialog_one_btn);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		tv_content =  (TextView) window.findViewById(R.id.tv_content);
		re_conten_layout = (RelativeLayout) window.findViewById(R.id.re_conten_layout);
		qBtn = (TextView) window.findViewById(R.id.alertdialog_id_ok);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		qBtn.setText(text);
		qBtn.setOnClickListener(listener);
	}

	public void setContent(String content) {
		tv_content.setText(content);
	}

	public void dismiss(){
		ad.dismiss();
	}
}
