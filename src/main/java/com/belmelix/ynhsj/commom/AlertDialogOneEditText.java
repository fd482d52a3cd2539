/*
 * Shows a non-cancelable dialog with a message, a text field and two buttons. It mirrors the
 * field's text into price so a button listener can read it back with getPrice. Neither button
 * dismisses the dialog itself; their listeners must call dismiss.
 */
package com.belmelix.ynhsj.commom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.utils.AppUtils;
import com.android.widget.ClearEditText;
import com.belmelix.ynhsj.R;

public class AlertDialogOneEditText {
	Context context;
	android.app.AlertDialog ad;
	TextView tv_content;
	ClearEditText edt_fillin;
	TextView  cBtn ,qBtn;
	/**
	 * Holds the field's text as of the last edit and stays empty until the user types.
	 */
	private String price = "";
	public AlertDialogOneEditText(Context context) {
		this.context = context;
		ad = new android.app.AlertDialog.Builder(context).create();
		ad.setCanceledOnTouchOutside(false);
		ad.setCancelable(false);
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.commom_dialog_one_edittext);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		tv_content =  (TextView) window.findViewById(R.id.tv_content);
		edt_fillin = (ClearEditText) window.findViewById(R.id.edt_fillin);
		price = "";
		edt_fillin.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every change before afterTextChanged, so price captures the text after
				// this check has run.
				AppUtils.checkInput(edt_fillin, s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Updated after each edit, so getPrice matches the field, including an empty
				// string once it is cleared.
				price = s.toString();
			}
		});
		cBtn = (TextView) window.findViewById(R.id.alertdialog_id_cancel);
		qBtn = (TextView) window.findViewById(R.id.alertdialog_id_ok);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		qBtn.setText(text);
		qBtn.setOnClickListener(listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		cBtn.setText(text);
		cBtn.setOnClickListener(listener);
	}

	public void setContent(String content) {
		tv_content.setText(content);
	}

	public void dismiss(){
		ad.dismiss();
	}

	public String  getPrice(){
		return price;
	}
	
}
