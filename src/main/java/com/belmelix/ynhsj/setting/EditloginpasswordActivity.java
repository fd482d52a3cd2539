/*
 * Lets a logged-in user change the login password. submit checks the three fields in a fixed order
 * and shows the first failed rule as a toast; if all pass, it posts the old, new and confirm
 * passwords with the session ID to /user/changePwd.do. The reply reaches progressSuccess, which
 * sends the user to the login screen, to the success screen, or shows a toast. The back bar and
 * the back key both start SettingActivity explicitly, and onResume empties all three fields every
 * time the screen is shown.
 */
package com.belmelix.ynhsj.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.KeyBoardUtils;
import com.android.utils.SharedpreferencesUtils;
import com.android.utils.ToastUtils;
import com.android.widget.ClearEditText;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 登录密码修改界面
 * 
 */
public class EditloginpasswordActivity extends CommomActivity {
	// 提交
	private Button btn_submit;

	// 旧密码
	private ClearEditText edtTxt_inputOldPassword;
	// 新密码
	private ClearEditText edtTxt_inputNewPassword;
	// 确认密码
	private ClearEditText edtTxt_inputConfirmPassword;

	/**
	 * 返回数据
	 */
	private String success;
	/**
	 * Error text from the last failed reply.
	 */
	private String msg;

	/**
	 * 传入数据
	 */
	// 原密码
	private String oldPwd;
	// 新密码
	private String newPwd;
	// 重复密码
	private String comfirmPwd;

	/**
	 * Session ID returned after a successful change, compared with the one held by App.
	 */
	private String sessionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.editloginpassword);
		init();
	}

	private void init() {
		App.getInstance().addActivity(this);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		edtTxt_inputOldPassword = (ClearEditText) findViewById(R.id.edtTxt_inputOldPassword);
		edtTxt_inputNewPassword = (ClearEditText) findViewById(R.id.edtTxt_inputNewPassword);
		edtTxt_inputConfirmPassword = (ClearEditText) findViewById(R.id.edtTxt_inputConfirmPassword);

		btn_submit.setOnClickListener(this);
		mTextViewTitle.setText(R.string.title_editpassword);
		mTextViewEdit.setVisibility(View.GONE);

		// Runs once during init, before submit can post with requestServerHandler.
		initRequestHandler(EditloginpasswordActivity.this);
	}

	private void submit() {
		// The keyboard is closed on every submit attempt, whether or not the checks pass.
		KeyBoardUtils.closeKeybord(edtTxt_inputOldPassword, this);
		// 原密码不能为空
		if (edtTxt_inputOldPassword.getText().toString().equals("")) {
			ToastUtils.showShort(R.string.tripnulloldpassword_text);
		}
		// 新密码不能为空
		else if (edtTxt_inputNewPassword.getText().toString().equals("")) {
			ToastUtils.showShort(R.string.tripnullnewpassword_text);
		}
		// 确认密码不能为空
		else if (edtTxt_inputConfirmPassword.getText().toString().equals("")) {
			ToastUtils.showShort(R.string.tripnullconfirmpassword_text);
		}
		// 原密码不能少于6个字符
		else if (edtTxt_inputOldPassword.getText().toString().length() < 6) {
			ToastUtils.showShort(R.string.tripoldpassworderror_text);
		}
		// 新密码不能少于6个字符，且不能包含中文和空格
		else if (edtTxt_inputNewPassword.getText().toString().length() < 6
				|| AppUtils.isContainChineseAndSpace(edtTxt_inputNewPassword
						.getText().toString())) {
			ToastUtils.showShort(R.string.tripnewpassworderror_text);
		}
		// 新密码和确认密码不一致
		else if (!edtTxt_inputNewPassword.getText().toString()
				.equals(edtTxt_inputConfirmPassword.getText().toString())) {
			ToastUtils.showShort(R.string.triprepeatpassworderror_text);
		} else {
			// 网络请求
			oldPwd = edtTxt_inputOldPassword.getText().toString();
			newPwd = edtTxt_inputNewPassword.getText().toString();
			comfirmPwd = edtTxt_inputConfirmPassword.getText().toString();

			RequestParams params = new RequestParams();
			params.add("SessionId", App.getInstance().sessionId);
			params.add("oldPwd", oldPwd);
			params.add("newPwd", newPwd);
			params.add("comfirmPwd", comfirmPwd);
			showProgress(R.string.progressgialog_content6);
			HttpUtils.post(EditloginpasswordActivity.this, "/user/changePwd.do",
					params, requestServerHandler);
		}
	}

	/**
	 * Starts SettingActivity explicitly and finishes this screen instead of relying on the back
	 * stack.
	 */
	private void back() {
		Intent intent = new Intent();
		intent.setClass(EditloginpasswordActivity.this, SettingActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url, response);
		// optString gives "" when the key is missing, so a reply with no success flag takes the
		// failure branch.
		success = response.optString("success");
		if (success.equals("true")) {
			sessionId = response.optString("SessionId");
			// 如果session变化就要到登录页
			if (!sessionId.equals(App.getInstance().sessionId)) {
				App.getInstance().sessionId = sessionId;
				App.getInstance().loginState = false;
				SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos",
						"SessionId", App.getInstance().sessionId);
				SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos",
						"ISLOGINSUCCESS", App.getInstance().loginState);

				Intent intent = new Intent();
				intent.setClass(EditloginpasswordActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else {
				// If the session is unchanged, the success screen opens and this form finishes, so
				// going back does not return to the filled form.
				Intent intent = new Intent();
				intent.setClass(EditloginpasswordActivity.this,
						EditloginpasswordSuccessActivity.class);
				startActivity(intent);
				finish();
			}

		} else {
			msg = response.optString("msg");
			// 如果session过期就要到登录页
			if (getString(R.string.trip_notlogin).equals(msg)) {
				App.getInstance().loginState = false;
				SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos",
						"ISLOGINSUCCESS", App.getInstance().loginState);
				Intent intent = new Intent();
				intent.setClass(EditloginpasswordActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else {
				// Any other failure shows the server's message exactly as it was sent.
				ToastUtils.showShort(msg);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing the fields on every resume, including a return from the login screen, means
		// earlier input is never sent again by mistake.
		edtTxt_inputOldPassword.requestFocus();
		edtTxt_inputOldPassword.setText("");
		edtTxt_inputNewPassword.setText("");
		edtTxt_inputConfirmPassword.setText("");
	}

	@Override
	public void onClick(View v) {
		// Clicks on btn_submit and on the base back bar (back_ll) both arrive here.
		switch (v.getId()) {
		// 提交
		case R.id.btn_submit:
			submit();
			break;
		// 返回
		case R.id.back_ll:
			back();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed to back(); returning true consumes it so the default finish does
		// not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回
			back();
			return true;
		} else {
			return false;
		}
	}
}
