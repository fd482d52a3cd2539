/*
 * Collects a bank card number, opening bank and optional reserved phone for the card holder whose
 * name and ID number arrive in the starting intent, then submits them to the server. When the card
 * field loses focus and the number passes the local card check, the holder details and card number
 * are posted to look up the opening bank, and the reply fills the bank field. Pressing next
 * validates all fields and posts the card details; a successful reply opens the success screen.
 * Every success reply is first compared against the stored session id, and a changed id sends the
 * user back to login.
 */
package com.belmelix.ynhsj.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.checkbankcard.CheckBankCard;
import com.android.utils.HttpUtils;
import com.android.utils.KeyBoardUtils;
import com.android.utils.SharedpreferencesUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToastUtils;
import com.android.widget.ClearEditText;
import com.android.widget.PopoverView;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class AddbankcardoneActivity extends CommomActivity implements
		View.OnFocusChangeListener {
	private Button btn_next;
	private ImageButton imgBtn_trip;
	private ImageView imgView_close;
	// 显示银行用户姓名
	private TextView txt_showBankcardName;
	// 显示身份证号
	private TextView txt_showIDCard;
	// 输入银行卡号
	private ClearEditText edtTxt_inputBankcardNo;
	// 银行账户
	private ClearEditText edtTxt_inputBankAccount;
	// 预留手机号
	private ClearEditText edtTxt_inputReservedNumber;
	// 用户名
	private String name;
	// 身份证号
	private String idCard;
	// 银行卡号
	private String bankNo;
	// 开户行
	private String openingBank;
	// 预留手机号
	private String reservePhone;
	// 返回的信息
	private String msg;
	// 返回的状态
	private String success;
	// session
	private String sessionId;
	private LinearLayout ll_trip;

	/**
	 * Hint bubble anchored to the trip button; init sets its size and content before it is shown.
	 */
	private PopoverView popoverView;
	private RelativeLayout rl_rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.addbankcardone);
		init();
	}

	/**
	 * NewApi is suppressed for removeOnGlobalLayoutListener, which the layout listener below
	 * calls.
	 */
	@SuppressLint("NewApi")
	private void init() {
		// 在容器中加入当前活动
		App.getInstance().addActivity(this);
		mTextViewEdit.setVisibility(View.GONE);
		btn_next = (Button) findViewById(R.id.btn_next);
		imgBtn_trip = (ImageButton) findViewById(R.id.imgBtn_trip);
		imgView_close = (ImageView) findViewById(R.id.imgView_close);
		txt_showBankcardName = (TextView) findViewById(R.id.txt_showBankcardName);
		txt_showIDCard = (TextView) findViewById(R.id.txt_showIDCard);
		edtTxt_inputBankcardNo = (ClearEditText) findViewById(R.id.edtTxt_inputBankcardNo);
		edtTxt_inputBankAccount = (ClearEditText) findViewById(R.id.edtTxt_inputBankAccount);
		edtTxt_inputReservedNumber = (ClearEditText) findViewById(R.id.edtTxt_inputReservedNumber);
		ll_trip = (LinearLayout) findViewById(R.id.ll_trip);
		rl_rootView = (RelativeLayout) findViewById(R.id.rl_rootView);
		
		popoverView = new PopoverView(this);
		popoverView.setBackgroundDrawable(getResources().getDrawable(R.drawable.popoverbg));
		// 内容布局大小
		popoverView.setContentSizeForViewInPopover(new Point(365, 120));
	
		LayoutInflater mInflater = getLayoutInflater();
		popoverView.setPopoverContentView(mInflater.inflate(R.layout.popover_layout,null));
		
		// The popover is shown from a global layout listener because the button's frame is only
		// known after layout. The listener removes itself first, so the popover is shown once
		// rather than on every layout pass.
		ViewTreeObserver vto = imgBtn_trip.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            	imgBtn_trip.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                popoverView.showPopoverFromRectInViewGroup(rl_rootView, PopoverView.getFrameForView(imgBtn_trip), 1, false);
            }
        });
        
		// Checked right away in init, before the layout listener above has run. When the popover
		// already reports VISIBLE here, it is dismissed without animation 2000 ms later.
		if (popoverView.getVisibility() == View.VISIBLE)
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					popoverView.dissmissPopover(false);
				}
			}, 2000);
		
		btn_next.setOnClickListener(this);
		imgBtn_trip.setOnClickListener(this);
		imgView_close.setOnClickListener(this);
		edtTxt_inputBankcardNo.setOnFocusChangeListener(this);

		// 已绑定银行卡时显示更换银行卡，否则显示绑定银行卡
		if (App.getInstance().bindBankCheck) {
			mTextViewTitle.setText(R.string.btn_replacebankcard);
		} else {
			mTextViewTitle.setText(R.string.btn_addbankcard);
		}

		// The holder name and ID number come from the caller under the keys name and idcard and
		// are only displayed. getBankAccount later reads them back from these text views.
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		idCard = intent.getStringExtra("idcard");
		txt_showBankcardName.setText(name);
		txt_showIDCard.setText(idCard);

		// Set up at the end of init, before any focus change or click can send a request.
		initRequestHandler(this);

	}

	// 判断银行卡号输入框
	private boolean check() {
		boolean check = false;
		if (StringUtils.isNull(edtTxt_inputBankcardNo.getText().toString())) {
			ToastUtils.showShort(R.string.hintbankcardno_text);
		} else {
			if (CheckBankCard.checkBankCard(edtTxt_inputBankcardNo.getText()
					.toString())) {
				check = true;
			} else {
				ToastUtils.showShort(R.string.triperrorbankcardnum_text);
			}
		}
		return check;
	}

	// 获取开户行信息
	private void getBankAccount() {
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		params.put("bankUserName", txt_showBankcardName.getText().toString());
		params.put("idCardNumber", txt_showIDCard.getText().toString());
		params.put("bankCardNumber", edtTxt_inputBankcardNo.getText()
				.toString());
		showProgress(R.string.progressgialog_content8);
		HttpUtils.post(this, "/bill/getOpenCount.do", params,
				requestServerHandler);
	}

	// 添加银行卡
	private void add() {
		// Moving focus to the button makes the card field lose focus, which can fire onFocusChange
		// and its bank lookup before validation below.
		btn_next.setFocusable(true);
		btn_next.requestFocusFromTouch();
		KeyBoardUtils.closeKeybord(edtTxt_inputBankcardNo, this);
		// 判断银行卡号输入框是否为空
		if (edtTxt_inputBankcardNo.getText().toString().equals("")) {
			ToastUtils.showShort(R.string.tripnullbankcardnum_text);
		}
		// 判断开户行输入框是否为空
		else if (StringUtils.isNull(edtTxt_inputBankAccount.getText()
				.toString())) {
			ToastUtils.showShort(R.string.hintbankaccount2_text);
		} else if (!CheckBankCard.checkBankCard(edtTxt_inputBankcardNo
				.getText().toString())) {
			ToastUtils.showShort(R.string.triperrorbankcardnum_text);
		}
		// 填写了预留手机号时，判断是否不少于11位并以1开头
		else if (StringUtils.isNotNull(edtTxt_inputReservedNumber.getText()
				.toString())) {
			// A length under 11 or a first character other than 1 is rejected. An 11-character
			// entry starting with 1 passes, and so does a longer one.
			if (edtTxt_inputReservedNumber.getText().toString().length() < 11
					|| !edtTxt_inputReservedNumber.getText().toString()
							.startsWith("1")) {
				ToastUtils.showShort(R.string.tripphonenumerror_text);
			} else {
				bankNo = edtTxt_inputBankcardNo.getText().toString();
				openingBank = edtTxt_inputBankAccount.getText().toString();
				reservePhone = edtTxt_inputReservedNumber.getText().toString();
				RequestParams params = new RequestParams();
				params.put("SessionId", App.getInstance().sessionId);
				params.put("bankNo", bankNo);
				params.put("openingBank", openingBank);
				params.put("reserverPhone", reservePhone);
				showProgress(R.string.progressgialog_content3);
				HttpUtils.post(this, "/bill/checkReservePhoneCode.do", params,
						requestServerHandler);
			}
		} else {
			// Same request as the phone branch above; here the phone field is empty, so
			// reserverPhone is sent as an empty string.
			bankNo = edtTxt_inputBankcardNo.getText().toString();
			openingBank = edtTxt_inputBankAccount.getText().toString();
			reservePhone = edtTxt_inputReservedNumber.getText().toString();
			RequestParams params = new RequestParams();
			params.put("SessionId", App.getInstance().sessionId);
			params.put("bankNo", bankNo);
			params.put("openingBank", openingBank);
			params.put("reserverPhone", reservePhone);
			showProgress(R.string.progressgialog_content3);
			HttpUtils.post(this, "/bill/checkReservePhoneCode.do", params,
					requestServerHandler);
		}
	}

	/**
	 * Handles replies from both endpoints. The success flag is read as a string and compared to
	 * "true", so a missing flag counts as failure.
	 */
	@Override
	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url, response);
		success = response.optString("success");
		if (success.equals("true")) {
			sessionId = response.optString("SessionId");
			// A success reply carrying a SessionId different from the stored one is treated as a
			// lost login. The new id and the logged-out state are saved under SETTING_Infos and
			// the login screen opens; the reply's own result is not used.
			if (!sessionId.equals(App.getInstance().sessionId)) {
				App.getInstance().sessionId = sessionId;
				App.getInstance().loginState = false;
				SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos",
						"SessionId", App.getInstance().sessionId);
				SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos",
						"ISLOGINSUCCESS", App.getInstance().loginState);
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			} else {
				if (url.contains("/bill/getOpenCount.do")) {
					openingBank = response.optJSONObject("result").optString(
							"openingBank");
					// Whatever the server returns replaces the typed bank. When it is empty, the
					// block below makes the field editable and focused, with the bank hint shown,
					// so the user can type the bank.
					edtTxt_inputBankAccount.setText(openingBank);
					// 对开户行进行判断
					// 需要开户行
					if (StringUtils.isNull(edtTxt_inputBankAccount.getText()
							.toString())) {
						edtTxt_inputBankAccount
								.setHint(getString(R.string.hintbankaccount2_text));
						edtTxt_inputBankAccount.setFocusableInTouchMode(true);
						edtTxt_inputBankAccount.setFocusable(true);
						edtTxt_inputBankAccount.requestFocus();
					}
				} else if (url.contains("/bill/checkReservePhoneCode.do")) {

					// This activity stays in the stack; the success screen lists this class among
					// the screens it finishes on exit.
					Intent intent = new Intent();
					intent.setClass(this, AddbankcardsuccessActivity.class);
					startActivity(intent);
				}
			}
		} else {
			msg = response.optString("msg");
			// A failure whose msg equals the trip_notlogin string marks the user logged out and
			// opens login without changing the session id; any other msg is shown as a toast.
			if (getString(R.string.trip_notlogin).equals(msg)) {
				App.getInstance().loginState = false;
				SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos",
						"ISLOGINSUCCESS", App.getInstance().loginState);
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			} else {
				ToastUtils.showShort(msg);
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// 离开卡号输入框且卡号校验通过后获取开户行
		if (!hasFocus && check()) {
			getBankAccount();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Hides the tip bar on this screen; the popover is handled separately.
		case R.id.imgView_close:
			ll_trip.setVisibility(View.GONE);
			break;
		case R.id.imgBtn_trip:
			{
				Intent intent = new Intent();
				intent.setClass(this, ShowsupportbankActivity.class);
				startActivity(intent);
			}
			
			break;
		case R.id.btn_next:// 下一步
			add();
			break;
		}
	}
}
