/*
 * Shows a non-cancelable dialog with a text body and one button. It has no close cross, so it
 * stays open until dismiss is called, normally from the listener passed to setPositiveButton.
 */
package com.belmelix.ynhsj.commom;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmelix.ynhsj.R;

public class AlertDialogInvitation {
	Context context;
	android.app.AlertDialog ad;
	TextView tv_content;
	RelativeLayout re_conten_layout;
	TextView  qBtn;
	
	public AlertDialogInvitation(Context context) {
		this.context = context;
		ad = new android.app.AlertDialog.Builder(context).create();
		ad.setCanceledOnTouchOutside(false);
		ad.setCancelable(false);
		// Shown before setContentView so the custom layout survives the dialog's first build; the
		// view lookups below depend on that layout.
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.invitationcodeinfo_dialog);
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
