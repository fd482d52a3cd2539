/*
 * Verifies a phone number by SMS code for three entry paths chosen by the buttonId extra:
 * forgotten password and two sign-up paths. init reads buttonId once to set the title and the
 * agreement row. getIdentifyCode and next then post to endpoints picked by the same buttonId.
 * progressSuccess and progressFail route the responses by URL. A 60-second TimeCount locks the
 * code button after each code request, and clearTimer resets it when that request fails, while
 * regeditMobile and valicode are kept from the request and forwarded to the next screen.
 */
package com.belmelix.ynhsj.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.KeyBoardUtils;
import com.android.utils.LogUtils;
import com.android.utils.SharedpreferencesUtils;
import com.android.utils.ToastUtils;
import com.android.widget.ClearEditText;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Description:验证手机号码
 */
public class VerifyphonenumActivity extends CommomActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private Button btn_getIdentifyCode, btn_next;
	private ClearEditText edtTxt_inputPhoneNum, edtTxt_inputVerificationNum;
	private TextView txt_lookPlatformProtocol;
	private CheckBox chk_userAgreement;
	private Intent intent;
	/**
	 * Id of the button that opened this screen, read from the buttonId extra; 0 when the extra is
	 * absent, which falls to the default branch in init and matches no case in the request
	 * switches.
	 */
	private int buttonId;
	/**
	 * Mirrors the agreement checkbox and starts true, so the forgot-password path, where the row
	 * is hidden, passes the agreement check in next.
	 */
	private boolean useragreementIsChecked;
	private TimeCount time;
	/**
	 * regeditMobile and valicode hold the values sent in the last request, so the success handler
	 * forwards what was posted rather than the current field text.
	 */
	private String success, msg, regeditMobile, valicode, sessionId;
	private LinearLayout ll_userAgreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.verifyphonenum);
		init();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops pending ticks from touching the button after the activity is destroyed.
		time.cancel();
		super.onDestroy();
	}

	private void init() {
		App.getInstance().addActivity(this);
		// 60000 ms in total with a tick every 1000 ms, so the code button stays locked for about a
		// minute.
		time = new TimeCount(60000, 1000);
		useragreementIsChecked = true;
		btn_getIdentifyCode = (Button) findViewById(R.id.btn_getIdentifyCode);
		btn_next = (Button) findViewById(R.id.btn_next);
		edtTxt_inputPhoneNum = (ClearEditText) findViewById(R.id.edtTxt_inputPhoneNum);
		edtTxt_inputVerificationNum = (ClearEditText) findViewById(R.id.edtTxt_inputVerificationNum);
		chk_userAgreement = (CheckBox) findViewById(R.id.chk_userAgreement);
		txt_lookPlatformProtocol = (TextView) findViewById(R.id.txt_lookPlatformProtocol);
		ll_userAgreement = (LinearLayout) findViewById(R.id.ll_userAgreement);
		btn_getIdentifyCode.setOnClickListener(this);
		txt_lookPlatformProtocol.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		chk_userAgreement.setOnCheckedChangeListener(this);
		intent = getIntent();
		if (intent != null) {
			buttonId = getIntent().getIntExtra("buttonId", 0);
			switch (buttonId) {
			case R.id.txt_forgetPassword:
				mTextViewTitle.setText(R.string.title_retrievepassword);
				ll_userAgreement.setVisibility(View.GONE);
				break;
			case R.id.btn_singin:
				mTextViewTitle.setText(R.string.title_signin);
				ll_userAgreement.setVisibility(View.VISIBLE);
				break;
			case R.id.btn_verildcodeSingin:
				mTextViewTitle.setText(R.string.title_signin);
				ll_userAgreement.setVisibility(View.VISIBLE);
				break;
			default:
				mTextViewTitle.setText("");
				ll_userAgreement.setVisibility(View.GONE);
				break;
			}
		}
		mTextViewEdit.setVisibility(View.GONE);
		initRequestHandler(this);
	}

	private void getIdentifyCode() {
		KeyBoardUtils.closeKeybord(edtTxt_inputPhoneNum,
				VerifyphonenumActivity.this);
		// Validation only checks that the text is non-empty, has at least 11 characters and starts
		// with 1; longer input passes.
		if (edtTxt_inputPhoneNum.getText().toString().equals("")) {
			ToastUtils.showShort(R.string.tripnullphonenum_text);
		} else if (edtTxt_inputPhoneNum.getText().toString().length() < 11
				|| !edtTxt_inputPhoneNum.getText().toString().startsWith("1")) {
			ToastUtils.showShort(R.string.tripphonenumerror_text);
		} else {
			// The timer starts before the request, and its first tick disables the button so
			// repeated taps are blocked; a failed request releases it through clearTimer.
			time.start();
			regeditMobile = edtTxt_inputPhoneNum.getText().toString();
			long currentTime = System.currentTimeMillis();
			RequestParams params = new RequestParams();
			params.put("SessionId", App.getInstance().sessionId);
			params.put("regeditMobile", regeditMobile);
			params.put("timestamp", currentTime);
			// The signature is built from the mobile, the app-wide key and the same currentTime
			// sent as timestamp, so both fields agree.
			params.add("appSignKey", AppUtils.encoderString(regeditMobile
					+ App.getInstance().appSignKey + currentTime));
			showProgress(R.string.progressgialog_content5);
			if (intent != null) {
				switch (buttonId) {
				case R.id.txt_forgetPassword:
					// Only the forgot-password code request carries status 1.
					params.put("status", 1);
					HttpUtils.post(VerifyphonenumActivity.this,
							"/session/getValicodeForForgetPwd.do", params,
							requestServerHandler);
					break;
				case R.id.btn_singin:
					HttpUtils.post(VerifyphonenumActivity.this,
							"/regist/getValicodeForRegist.do", params,
							requestServerHandler);
					break;
				case R.id.btn_verildcodeSingin:
					HttpUtils.post(VerifyphonenumActivity.this,
							"/regist/getValicodeForRegist.do", params,
							requestServerHandler);
					break;
				}
			}
		}
	}

	/**
	 * Drives the code button: each tick disables it and shows whole seconds left, e.g. 42500 ms
	 * gives 42 followed by the seconds text; finish restores the label, re-enables it and closes
	 * the progress dialog if it is showing.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			btn_getIdentifyCode.setText(getText(R.string.identifycode_text));
			btn_getIdentifyCode.setClickable(true);// 重新获得点击
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_getIdentifyCode.setClickable(false);
			btn_getIdentifyCode.setText(millisUntilFinished / 1000
					+ getString(R.string.seconds_text));
		}
	}

	/**
	 * Resets the code button at once: cancel stops further ticks, then onTick(0) and onFinish are
	 * called directly so the button ends with its normal label and is clickable again.
	 */
	private void clearTimer() {
		time.cancel();
		time.onTick(0);
		time.onFinish();
		if (pd.isShowing()) {
			pd.dismiss();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ToastUtils.showShort(R.string.getvailcodesuccess_text);
				break;

			default:
				break;
			}

		}

	};

	/**
	 * The back button and the back key both land here: verification-code login returns to its own
	 * screen, every other buttonId goes to LoginActivity, and this screen is finished.
	 */
	private void back() {
		Intent intent = new Intent();
		if (buttonId == R.id.btn_verildcodeSingin) {
			intent.setClass(VerifyphonenumActivity.this,
					VerificationcodeloginActivity.class);
		} else {
			intent.setClass(VerifyphonenumActivity.this, LoginActivity.class);
		}
		startActivity(intent);
		finish();
	}

	private void next() {
		KeyBoardUtils.closeKeybord(edtTxt_inputPhoneNum,
				VerifyphonenumActivity.this);
		if (edtTxt_inputPhoneNum.getText().toString().equals("")) {
			ToastUtils.showShort(R.string.tripnullphonenum_text);
		} else if (edtTxt_inputPhoneNum.getText().toString().length() < 11
				|| !edtTxt_inputPhoneNum.getText().toString().startsWith("1")) {
			ToastUtils.showShort(R.string.tripphonenumerror_text);
		} else if (edtTxt_inputVerificationNum.getText().toString().equals("")) {
			ToastUtils.showShort(R.string.tripnullverificationnum_text);
		} else if (!useragreementIsChecked) {
			ToastUtils.showShort(R.string.tripnotplatformprotocol_text);
		} else {
			regeditMobile = edtTxt_inputPhoneNum.getText().toString();
			valicode = edtTxt_inputVerificationNum.getText().toString();
			RequestParams params = new RequestParams();
			params.put("SessionId", App.getInstance().sessionId);
			params.put("regeditMobile", regeditMobile);
			params.put("valicode", valicode);
			// Unlike the code request, this post carries no timestamp or signature.
			showProgress(R.string.progressgialog_content3);
			if (intent != null) {
				switch (buttonId) {
				case R.id.txt_forgetPassword:
					HttpUtils.post(VerifyphonenumActivity.this,
							"/session/preForgetPwd.do", params,
							requestServerHandler);
					break;
				case R.id.btn_singin:
					HttpUtils.post(VerifyphonenumActivity.this,
							"/regist/preRegistDriver.do", params,
							requestServerHandler);
					break;
				case R.id.btn_verildcodeSingin:
					HttpUtils.post(VerifyphonenumActivity.this,
							"/regist/preRegistDriver.do", params,
							requestServerHandler);
					break;
				}
			}
		}
	}

	@Override
	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url, response);
		// success is compared as the string "true"; a missing field gives an empty string and
		// takes the failure branch.
		success = response.optString("success");
		if (success.equals("true")) {
			sessionId = response.optString("SessionId");
			// A changed SessionId from the server replaces the app-wide one and is saved under
			// SETTING_Infos, so later requests send it.
			if (!sessionId.equals(App.getInstance().sessionId)) {
				App.getInstance().sessionId = sessionId;
				SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos",
						"SessionId", App.getInstance().sessionId);
			}
			// Responses are routed by URL substring, matching the endpoints posted in
			// getIdentifyCode and next.
			if (url.contains("/regist/getValicodeForRegist.do")) {
				mHandler.sendEmptyMessage(0);
			} else if (url.contains("/session/getValicodeForForgetPwd.do")) {
				mHandler.sendEmptyMessage(0);
			} else if (url.contains("/regist/preRegistDriver.do")) {
				// Registration keeps this screen on the stack, while the forgot-password branch
				// below finishes it.
				Intent intent = new Intent();
				intent.putExtra("regeditMobile", regeditMobile);
				intent.putExtra("valicode", valicode);
				intent.setClass(VerifyphonenumActivity.this,
						SigninActivity.class);
				startActivity(intent);
			} else if (url.contains("/session/preForgetPwd.do")) {
				Intent intent = new Intent();
				intent.putExtra("regeditMobile", regeditMobile);
				intent.putExtra("valicode", valicode);
				intent.setClass(VerifyphonenumActivity.this,
						RepeatpasswordActivity.class);
				startActivity(intent);
				finish();
			}
		} else {
			// On failure the server's msg is shown, and for code requests the timer is reset so a
			// new code can be requested straight away.
			msg = response.optString("msg");
			ToastUtils.showShort(msg);
			if (url.contains("/regist/getValicodeForRegist.do")
					|| url.contains("/session/getValicodeForForgetPwd.do")) {
				clearTimer();
			}
		}
	}

	@Override
	public void progressFail(Context context, String url, Throwable throwable) {
		super.progressFail(context, url, throwable);
		// A network failure on a code request also unlocks the button through clearTimer.
		if (url.contains("/regist/getValicodeForRegist.do")
				|| url.contains("/session/getValicodeForForgetPwd.do")) {
			clearTimer();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.chk_userAgreement:
			useragreementIsChecked = isChecked;
			LogUtils.error("useragreementIsChecked:", isChecked + "");
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			back();
			break;

		case R.id.btn_next:
			next();
			break;

		case R.id.btn_getIdentifyCode:
			getIdentifyCode();
			break;

		case R.id.txt_lookPlatformProtocol:
			Intent intent = new Intent();
			intent.setClass(VerifyphonenumActivity.this,
					PlatformpeotocolActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed after back(); other keys return false and are not passed to the
		// superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 退出
			back();
			return true;

		default:
			return false;
		}
	}
}
