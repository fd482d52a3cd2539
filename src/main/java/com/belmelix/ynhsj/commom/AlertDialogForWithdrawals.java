/*
 * Shows a non-cancelable one-button dialog for entering an amount, with a title taken from a
 * string resource and a description beneath. Each edit to the amount field goes through
 * AppUtils.checkInputTwo, and the caller reads the current text with getMoney. The constructor
 * wires no click handling to the OK button; setPositiveButton supplies it. Only the close cross
 * dismisses on its own, so the OK listener must call dismiss.
 */
package com.belmelix.ynhsj.commom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.utils.AppUtils;
import com.belmelix.ynhsj.R;

public class AlertDialogForWithdrawals {
	Context context;
	android.app.AlertDialog ad;
	EditText edi_content;
	TextView tv_title,tv_descript;
	RelativeLayout re_conten_layout;
	LinearLayout ll_close; //关闭弹出框的X
	TextView  qBtn;
	
	public AlertDialogForWithdrawals(final Context context,int title,Double money,String descript,final View.OnClickListener okListener) {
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
		tv_descript.setText(descript);
		// checkInputTwo receives the field and the new text on every change, so whatever it
		// enforces applies while the user types rather than at submit time.
		edi_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				AppUtils.checkInputTwo(edi_content, s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Reads the field at call time, so it returns exactly what is typed then, which may be an
	 * empty string.
	 */
	public String getMoney() {
		return edi_content.getText().toString();
	}
	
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
