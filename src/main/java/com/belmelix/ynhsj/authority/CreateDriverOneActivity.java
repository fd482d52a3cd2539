/*
 * Collects a driver's name and ID number, checks them locally, asks the server to check the ID
 * number, then moves to the second creation step. onClick calls next, which posts only when
 * checkParams passes. progressSuccess calls enterNext when that check succeeds, and enterNext
 * forwards the name, ID number and authorityType to CreateDriverTwoActivity. With authorityType 0
 * a skip button is shown; it and back reset App state and close the screen.
 */
package com.belmelix.ynhsj.authority;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.utils.CheckIdCard;
import com.android.utils.HttpUtils;
import com.android.utils.ToastUtils;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class CreateDriverOneActivity extends CommomActivity {
	private Button btn_next;
	private EditText edi_name, edi_idcard;
	/**
	 * Read from the launching intent, with -1 when missing. 0 shows the skip action, 1 hides it,
	 * and any other value leaves the view as the layout defines it.
	 */
	private int authorityType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.create_driver_one_layout);
		init();
		// Runs after init but before any click can call next, so the handler exists before the
		// first post.
		initRequestHandler(this);
	}

	private void init() {
		App.getInstance().addActivity(this);
		mTextViewTitle.setText(getResources().getString(R.string.create_driver));
		authorityType = getIntent().getIntExtra("authorityType", -1);
		if (authorityType == 0) {
			mTextViewEdit.setVisibility(View.VISIBLE);
			mTextViewEdit
					.setText(getResources().getString(R.string.skipAuthority));
			mTextViewEdit.setOnClickListener(this);
		} else if (authorityType == 1) {
			mTextViewEdit.setVisibility(View.GONE);
		}

		btn_next = (Button) findViewById(R.id.btn_next);
		edi_name = (EditText) findViewById(R.id.edi_name);
		edi_idcard = (EditText) findViewById(R.id.edi_idcard);

		btn_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			next();

			break;
		// Back and the skip action share this path. It sets App.index to 0 and
		// isMyselfPageCheckLogin to true before closing, and does not call super.onClick.
		case R.id.back_ll:
		case R.id.opreat:
			App.getInstance().index = 0;
			App.getInstance().isMyselfPageCheckLogin = true;
			finish();
			break;
		}
	}

	private void next() {
		if (checkParams()) {
			RequestParams params = new RequestParams();
			// Only the ID number goes to the server; the name is checked just locally and is
			// carried forward in the intent.
			params.put("SessionId", App.getInstance().sessionId);
			params.put("driverIdCardNumber", edi_idcard.getText().toString());
			showProgress(R.string.submit_prompt);
			HttpUtils.post(this, "/driver/checkIdcardNumberByDriver.do",
					params, requestServerHandler);
		}
	}

	private void enterNext() {
		Intent intent = new Intent();
		intent.putExtra("driverName", edi_name.getText().toString());
		intent.putExtra("driverIdCardNumber", edi_idcard.getText().toString());
		intent.putExtra("authorityType", authorityType);
		intent.setClass(this, CreateDriverTwoActivity.class);
		startActivity(intent);
	}

	@Override
	public void progressSuccess(String apiName, JSONObject json) {
		super.progressSuccess(apiName, json);
		boolean success = json.optBoolean("success");
		if (success) {
			if (apiName.contains("/driver/checkIdcardNumberByDriver.do")) {
				// The next screen opens only after the server accepts the ID number. On failure
				// the rules are the same as in CarDetailActivity: a login-required message opens
				// login, and any other message is shown as a toast.
				enterNext();
			}
		} else {
			String msg = json.optString("msg");
			if ("请先登录".equals(msg)) {
				App.getInstance().sessionId = json.optString("SessionId");
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else {
				ToastUtils.showShort(msg);
			}
		}

	}

	private boolean checkParams() {
		boolean isSuccess = false;
		// The name must be 2 to 15 characters, each in the range u4e00–u9fa5. One Latin letter or
		// a space makes it fail.
		if (!edi_name.getText().toString().matches("^[\\u4e00-\\u9fa5]{2,15}$")) {
			ToastUtils.showShort("真实姓名格式错误，请输入2~15位中文！");
			return isSuccess;
		}

		// The ID number is checked only after the name passes, so the user sees at most one error
		// toast per tap.
		CheckIdCard checkIdCard = new CheckIdCard();
		checkIdCard.setCardNumber(edi_idcard.getText().toString());
		if (!checkIdCard.validate()) {
			ToastUtils.showShort("身份证号格式错误！");
			return isSuccess;
		}
		isSuccess = true;
		return isSuccess;
	}
}
