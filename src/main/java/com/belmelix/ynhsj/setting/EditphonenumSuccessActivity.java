/*
 * Shows the confirmation screen after a mobile number change: the title is set to the
 * edit-phone-number label and the title bar's edit control is hidden; the screen adds no buttons
 * of its own.
 */
package com.belmelix.ynhsj.setting;

import android.os.Bundle;
import android.view.View;

import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;

/**
 * 修改手机号码成功界面
 * 
 */
public class EditphonenumSuccessActivity extends CommomActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.editphonenumsuccess);
		init();
	}

	private void init() {
		App.getInstance().addActivity(this);
		mTextViewTitle.setText(R.string.title_editphonenum);
		mTextViewEdit.setVisibility(View.GONE);
	}
}
