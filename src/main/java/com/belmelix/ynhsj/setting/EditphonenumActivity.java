/*
 * Changes the user's mobile number in two server steps. getIdentifyCode checks the number, starts
 * a 60-second countdown on the code button and asks the server for a code; submit checks the
 * number and the code and posts the change. Both replies return through progressSuccess, which
 * tells them apart by URL. A failed code request, whether refused by the server or lost on the
 * network, ends the countdown early through clearTimer. The timer is created in init and cancelled
 * in onDestroy.
 */
package com.belmelix.ynhsj.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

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
 * 修改手机号码界面
 * 
 */
public class EditphonenumActivity extends CommomActivity {
	// 获取验证码
	private Button btn_getIdentifyCode;
	// 提交
	private Button btn_submit;

	// 新手机号
	private ClearEditText edtTxt_inputNewPhoneNum;
	// 验证码
	private ClearEditText edtTxt_inputVerificationNum;

	/**
	 * Flag and message from the last server reply.
	 */
	private String success;
	private String msg;

	/**
	 * Kept so that after a successful change the number can be written to App.mobile.
	 */
	private String newMobile;
	private String valicode;
	
	private String sessionId;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.editphonenum);
		init();
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops ticks from changing the button after the screen is gone; time only
		// exists once init has run.
		time.cancel();
		super.onDestroy();
	}

	private void init() {
		App.getInstance().addActivity(this);
		// 60000 ms in 1000 ms steps makes the button count down through about 60, 59, … seconds.
		time = new TimeCount(60000, 1000);
		btn_getIdentifyCode = (Button) findViewById(R.id.btn_getIdentifyCode);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		edtTxt_inputNewPhoneNum = (ClearEditText) findViewById(R.id.edtTxt_inputNewPhoneNum);
		edtTxt_inputVerificationNum = (ClearEditText) findViewById(R.id.edtTxt_inputVerificationNum);

		btn_getIdentifyCode.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		mTextViewTitle.setText(R.string.title_editphonenum);
		mTextViewEdit.setVisibility(View.GONE);

		// Runs before either request can be posted with requestServerHandler.
		initRequestHandler(EditphonenumActivity.this);
	}

	// 验证码
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 验证码发送成功
			case 0:
				ToastUtils.showShort(R.string.getvailcodesuccess_text);
				break;
			default:
				break;
			}
		}
	};

	private void getIdentifyCode() {
		KeyBoardUtils.closeKeybord(edtTxt_inputNewPhoneNum, this);
		// 请输入新的手机号
		if (edtTxt_inputNewPhoneNum.getText().toString().equals("")) {
			ToastUtils.showShort(R.string.tripnullnewphonenum_text);
		}
		// 11位手机号和以1开头验证
		else if (edtTxt_inputNewPhoneNum.getText().toString().length() < 11
				|| !edtTxt_inputNewPhoneNum.getText().toString()
						.startsWith("1")) {
			ToastUtils.showShort(R.string.tripnewphonenumerror_text);
		} else {
			// 倒计时开始
			time.start();
			// 网络请求获取
			newMobile = edtTxt_inputNewPhoneNum.getText().toString();

			RequestParams params = new RequestParams();
			params.put("SessionId", App.getInstance().sessionId);
			params.put("newMobile", newMobile);
			HttpUtils.post(EditphonenumActivity.this,
					"/user/getValicodeForChangeMobileDriver.do", params,
					requestServerHandler);
		}
	}

	private void submit() {
		KeyBoardUtils.closeKeybord(edtTxt_inputNewPhoneNum, this);
		// 请输入新的手机号
		if (edtTxt_inputNewPhoneNum.getText().toString().equals("")) {
			ToastUtils.showShort(R.string.tripnullnewphonenum_text);
		}
		// 11位手机号和以1开头验证
		else if (edtTxt_inputNewPhoneNum.getText().toString().length() < 11
				|| !edtTxt_inputNewPhoneNum.getText().toString()
						.startsWith("1")) {
			ToastUtils.showShort(R.string.tripnewphonenumerror_text);
		}
		// 请输入验证码
		else if (edtTxt_inputVerificationNum.getText().toString().equals("")) {
			ToastUtils.showShort(R.string.tripnullverificationnum_text);
		} else {
			// 网络请求获取
			newMobile = edtTxt_inputNewPhoneNum.getText().toString();
			valicode = edtTxt_inputVerificationNum.getText().toString();

			RequestParams params = new RequestParams();
			params.put("SessionId", App.getInstance().sessionId);
			params.put("newMobile", newMobile);
			params.put("valicode", valicode);
			showProgress(R.string.progressgialog_content6);
			HttpUtils.post(EditphonenumActivity.this,
					"/user/changeMobileDriver.do", params, requestServerHandler);
		}
	}

	// 倒计时
	private TimeCount time;

	/**
	 * Turns the code button into a countdown: each tick disables it and shows the seconds left,
	 * and the finish restores its label and makes it clickable again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_getIdentifyCode.setText(getText(R.string.identifycode_text));
			btn_getIdentifyCode.setClickable(true);
			// Also closes the base class's progress dialog if it is still open when the countdown
			// ends.
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_getIdentifyCode.setClickable(false);
			// For example, 59000 ms left shows "59" followed by the seconds string.
			btn_getIdentifyCode.setText(millisUntilFinished / 1000
					+ getString(R.string.seconds_text));
		}
	}

	/**
	 * cancel stops future ticks. Calling onTick(0) and then onFinish directly restores the button
	 * text and makes it clickable at once, instead of waiting out the 60 seconds.
	 */
	private void clearTimer() {
		time.cancel();
		time.onTick(0);
		time.onFinish();
		if (pd.isShowing()) {
			pd.dismiss();
		}
	}

	@Override
	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url, response);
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
				intent.setClass(EditphonenumActivity.this, LoginActivity.class);
				startActivity(intent);
			} else {
				// The same handler serves both requests, so the URL substring picks the branch:
				// the code request shows a toast through mHandler, and the change request updates
				// App.mobile, opens the success screen and finishes this one.
				if (url.contains("/user/getValicodeForChangeMobileDriver.do")) {
					mHandler.sendEmptyMessage(0);
				} else if (url.contains("/user/changeMobileDriver.do")) {
					App.getInstance().mobile = newMobile;
					Intent intent = new Intent();
					intent.setClass(EditphonenumActivity.this,
							EditphonenumSuccessActivity.class);
					startActivity(intent);
					finish();
				}
			}

		} else {
			// A not-logged-in reply clears the login flag and goes to login; any other failure
			// shows the server message.
			msg = response.optString("msg");
			// 如果session过期就要到登录页
			if (getString(R.string.trip_notlogin).equals(msg)) {
				App.getInstance().loginState = false;
				SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos",
						"ISLOGINSUCCESS", App.getInstance().loginState);
				Intent intent = new Intent();
				intent.setClass(EditphonenumActivity.this, LoginActivity.class);
				startActivity(intent);
			} else {
				ToastUtils.showShort(msg);
				// Only a failed code request resets the timer, so the user can ask again right
				// away; a failed change request leaves the countdown running.
				if (url.contains("/user/getValicodeForChangeMobileDriver.do")) {
					clearTimer();
				}
			}
		}
	}

	@Override
	public void progressFail(Context context, String url,
			Throwable throwable) {
		super.progressFail(context, url, throwable);
		// A network failure of the code request resets the countdown in the same way.
		if (url.contains("/user/getValicodeForChangeMobileDriver.do")) {
			clearTimer();
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own clicks before the switch below runs.
		super.onClick(v);
		switch (v.getId()) {
		// 提交
		case R.id.btn_submit:
			submit();
			break;
		// 获取验证码
		case R.id.btn_getIdentifyCode:
			getIdentifyCode();
			break;
		default:
			break;
		}
	}
}
