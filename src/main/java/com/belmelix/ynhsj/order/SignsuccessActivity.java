/*
 * Shows the sign-success screen and turns the title bar's edit text into a visible finish button;
 * tapping it, like going back, closes this screen.
 */
package com.belmelix.ynhsj.order;

import android.os.Bundle;
import android.view.View;

import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;

/**
 * 签收成功界面。关闭后（返回或右上角“完成”）签收界面随之关闭。
 */
public class SignsuccessActivity extends CommomActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.sign_success_layout);
		App.getInstance().addActivity(this);
		mTextViewTitle.setText(R.string.sign_success);
		mTextViewEdit.setVisibility(View.VISIBLE);
		mTextViewEdit.setText(R.string.over);
		mTextViewEdit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// super.onClick runs first so the base screen's own title-bar handling still happens; only
		// a click on R.id.opreat finishes the screen.
		if (v.getId() == R.id.opreat) {
			finish();
		}
	}
}
