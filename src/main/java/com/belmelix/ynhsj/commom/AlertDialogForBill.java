/*
 * Shows a non-cancelable one-button dialog whose title, amount field and description are all
 * filled in by the constructor. The OK button first dismisses the dialog and then forwards the
 * click to okListener. The close cross only dismisses.
 */
package com.belmelix.ynhsj.commom;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmelix.ynhsj.R;

public class AlertDialogForBill {
	Context context;
	android.app.AlertDialog ad;
	EditText edi_content;
	TextView tv_title,tv_descript;
	RelativeLayout re_conten_layout;
	LinearLayout ll_close; //关闭弹出框的X
	TextView  qBtn;
	
	/**
	 * title is a string resource id, not text. Passing false for isFocusable keeps the amount
	 * field from taking focus, so the shown amount cannot be changed by typing.
	 */
	public AlertDialogForBill(Context context,int title,String money,boolean isFocusable,String descript,final View.OnClickListener okListener) {
		this.context = context;
		ad = new android.app.AlertDialog.Builder(context).create();
		ad.setCanceledOnTouchOutside(false);
		ad.setCancelable(false);
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.commom_dialog_onebtn_edit);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		edi_content =  (EditText) window.findViewById(R.id.edi_content);
		tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_descript =  (TextView) window.findViewById(R.id.tv_descript);
		re_conten_layout = (RelativeLayout) window.findViewById(R.id.re_conten_layout);
		ll_close = (LinearLayout) window.findViewById(R.id.ll_close);
		qBtn = (TextView) window.findViewById(R.id.alertdialog_id_ok);
		ll_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
		tv_title.setText(context.getResources().getString(title));
		edi_content.setFocusable(isFocusable);
		edi_content.setText(money);
		tv_descript.setText(descript);
		qBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Because the dialog is dismissed before the click is forwarded, okListener runs
				// with the dialog already closed and does not need to call dismiss.
				ad.dismiss();
				okListener.onClick(v);
			}
		});
	}

	/**
	 * Calling this replaces the listener set by the constructor, so both the automatic dismiss and
	 * the okListener call are lost.
	 */
	public void setPositiveButton(String text, View.OnClickListener listener) {
		qBtn.setText(text);
		qBtn.setOnClickListener(listener);
	}


	public void setRedCrossDisPlay(int crossDisPlay) {
		ll_close.setVisibility(crossDisPlay);
	}

	public void setContent(String content) {
		edi_content.setText(content);
	}
	
	public void setDescript(String content){
		tv_descript.setText(content);
	}
	
	public void setContentTextColor(int color){
		edi_content.setTextColor(color);
	}
	
	public void dismiss(){
		ad.dismiss();
	}
	
}
