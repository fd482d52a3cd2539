/*
 * Shows a non-cancelable dialog that offers a contact's mobile and landline numbers as two radio
 * choices. setContent stores both numbers, labels the buttons and hides whichever number is empty.
 * Inside a button listener, the caller combines getCheckRd with getMobile or getTelephone to learn
 * which number was picked. Only the close cross dismisses the dialog by itself.
 */
package com.belmelix.ynhsj.commom;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.utils.StringUtils;
import com.belmelix.ynhsj.R;

public class AlertDialogCallPhone {
	Context context;
	android.app.AlertDialog ad;
	TextView tv_contacts; //联系人姓名
	RadioGroup rg_phone;
	RadioButton rb_moblie;  //手机号
	RadioButton rb_telephone; //座机号
	RelativeLayout re_conten_layout;
	LinearLayout ll_close; //关闭弹出框的X
	TextView  cBtn ,qBtn;
	String mobile,telePhone;
	
	public AlertDialogCallPhone(Context context) {
		this.context = context;
		ad = new android.app.AlertDialog.Builder(context).create();
		ad.setCanceledOnTouchOutside(false);
		ad.setCancelable(false);
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.dialog_call_phone);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		tv_contacts =  (TextView) window.findViewById(R.id.tv_contacts);
		rg_phone = (RadioGroup) window.findViewById(R.id.rg_phone);
		rb_moblie = (RadioButton) window.findViewById(R.id.rb_moblie);
		rb_telephone = (RadioButton) window.findViewById(R.id.rb_telephone);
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

	public void setRedCrossDisPlay(int crossDisPlay) {
		ll_close.setVisibility(crossDisPlay);
	}

	/**
	 * Example: an empty mobile and a filled landline hide the mobile button and check the landline
	 * one. If both are empty, both buttons are hidden and the mobile button ends up checked,
	 * because the second block runs last and overrides the first.
	 */
	public void setContent(String contact,String mobile,String telePhone) {
		this.mobile = mobile;
		this.telePhone = telePhone;
		tv_contacts.setText(contact);
		rb_moblie.setText("手机号: "+StringUtils.isCheckNullStringObj(mobile));
		rb_telephone.setText("座机号: "+StringUtils.isCheckNullStringObj(telePhone));
		if(StringUtils.isNull(mobile)){  
			rb_moblie.setVisibility(View.GONE);
			rb_telephone.setChecked(true);
			rb_moblie.setChecked(false);
		}
		if(StringUtils.isNull(telePhone)){  
			rb_telephone.setVisibility(View.GONE);
			rb_moblie.setChecked(true);
			rb_telephone.setChecked(false);
		}
	}
	
	public String getMobile() {
		return mobile;
	}
	
	public String getTelephone() {
		return telePhone;
	}


	public void dismiss(){
		ad.dismiss();
	}
	
	/**
	 * Returns the view id of the checked button, to be compared with the ids of rb_moblie or
	 * rb_telephone. RadioGroup returns -1 while no button is checked.
	 */
	public int getCheckRd(){
		return rg_phone.getCheckedRadioButtonId();
	}
}
