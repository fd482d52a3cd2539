/*
 * Shows the wallet balance and drives withdrawals, with every server reply routed through
 * progressSuccess and told apart by its request URL. On create the balance is fetched. The
 * withdrawal button first checks login, then fetches the bank card, shows an amount dialog and
 * posts the withdrawal; the withdrawal's success dialog fetches the balance again. A successful
 * reply whose SessionId differs from the one held in App clears the login state and opens the
 * login screen. The recharge button opens RechargeActivity for request 1101 and reloads the
 * balance when it returns with result 1101.
 */
package com.belmelix.ynhsj.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.SharedpreferencesUtils;
import com.android.utils.ToastUtils;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class RechargeAndWithdrawalsActivity extends CommomActivity {
	private TextView tv_balance;
	private Button btn_recharge;
	private Button btn_withdrawals;
	/**
	 * Response values kept between callbacks; bankNo needs at least four characters by the time
	 * the card label takes its last four.
	 */
	private String result,sessionId,bankNo,amount,name,idCard,openAccount;
	private String success,msg,descript;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.balance_layout);
		init();
		initRequestHandler(this);
		getData();
	}
	
	/**
	 * Posts only the session id; the reply lands in the findBalance branch of progressSuccess,
	 * which fills tv_balance.
	 */
	private void getData(){
		showProgress(R.string.request_prompt);
		RequestParams requestParams = new RequestParams();
		requestParams.add("SessionId", App.getInstance().sessionId);
		HttpUtils.post(this, "/wallet/findBalance.do", requestParams, requestServerHandler);
	}
	
	@Override
	public void progressSuccess(String url, JSONObject hisObject) {
		super.progressSuccess(url, hisObject);
		
		// A logged-in check reply stores the auth flags in App, chains the bank info request and
		// returns before the generic handling. A not-logged-in reply falls through to the success
		// and msg checks below.
		if (url.contains("/session/checkLogin.do")) {
			boolean isLogin = hisObject.optBoolean("isLogin");
			if (isLogin) {
				int authticationFlagInfo = hisObject.optInt("authticationFlagInfo");
				boolean bindBankCheck = hisObject.optBoolean("bindBankCheck");
				App.getInstance().authticationFlagInfo = authticationFlagInfo;
				App.getInstance().bindBankCheck = bindBankCheck;
				RequestParams requestParams = new RequestParams();
				requestParams.put("SessionId", App.getInstance().sessionId);
				showProgress(R.string.progressgialog_content1);
				HttpUtils.post(this, "/bill/getDriverBankInfo.do", requestParams, requestServerHandler);
				return;
			}
		}
		success = hisObject.optString("success");
		// success is compared as text, so a JSON boolean true also matches, because optString
		// renders it as "true".
		if (success.equals("true")) {
			sessionId = hisObject.optString("SessionId");
			// A differing SessionId is saved to preferences with the login flag off, and the user
			// is sent to log in. The URL-specific handling is then skipped for this reply.
			if (!sessionId.equals(App.getInstance().sessionId)) {
				App.getInstance().sessionId = sessionId;
				App.getInstance().loginState = false;
				SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "SessionId", App.getInstance().sessionId);
				SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "ISLOGINSUCCESS",App.getInstance().loginState);
				Intent intent = new Intent();
				intent.setClass(RechargeAndWithdrawalsActivity.this, LoginActivity.class);
				RechargeAndWithdrawalsActivity.this.startActivity(intent);
			}else {
				if (url.contains("/wallet/findBalance.do")) {
					// A missing balance defaults to 0 and shows as "0.00"; a balance of 3.5 shows
					// as "3.50".
					tv_balance.setText(new DecimalFormat("0.00").format(hisObject.optDouble("balance",0)));
				}else if (url.contains("/bill/getDriverBankInfo.do")) {
					JSONObject jsonObject = hisObject.optJSONObject("result");
					name = jsonObject.optString("name");
					idCard = jsonObject.optString("idCard");
					bankNo = jsonObject.optString("bankNo");
					openAccount = jsonObject.optString("openAccount");
					// The withdrawal dialog opens only when checkWithdrawalsAuth returns true for
					// the fetched name and ID card.
					if (AppUtils.checkWithdrawalsAuth(this, true, name, idCard)) {
						// Builds the card label from the bank name plus the last four digits, e.g.
						// bankNo ending 1234 gives "…借记卡（1234）".
						descript = "" + openAccount+"借记卡（"+bankNo.substring(bankNo.length()-4)+"）";
						// The dialog's ceiling is read back from tv_balance, whose text the
						// findBalance branch wrote in "0.00" form; for example, "12.50" parses to
						// 12.5.
						AppUtils.showDialogForWithdrawals(this, R.string.withdrawals, 
								Double.parseDouble(tv_balance.getText().toString()), descript, new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Takes whatever value AppUtils.withdrawalsPrice holds at
										// the moment confirm is clicked.
										amount = AppUtils.withdrawalsPrice;
										showProgress(R.string.requesting);
										RequestParams requestParams = new RequestParams();
										requestParams.put("SessionId", App.getInstance().sessionId);
										requestParams.put("amount", amount);
										HttpUtils.post(RechargeAndWithdrawalsActivity.this, "/bill/withdrawMoney.do", requestParams, requestServerHandler);
									}
								});
					}
				}else if (url.contains("/bill/withdrawMoney.do")) {
					result = hisObject.optString("result");
					AppUtils.showDialoSuccess(this, R.drawable.success_icon, R.string.withdrawalssuccess_text, R.string.tripwithdrawalscontent_text,
							result, new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Closing the success dialog fetches the balance again, so the
									// shown figure reflects the withdrawal.
									getData();
								}
							});
				}
			}
		}else {
			msg = hisObject.optString("msg");
			// Only the not-logged-in message clears the stored login flag and opens login, and the
			// session id is kept. Any other failure message is shown as a toast.
			if (getString(R.string.trip_notlogin).equals(msg)) {
				App.getInstance().loginState = false;
				SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "ISLOGINSUCCESS",App.getInstance().loginState);
				Intent intent = new Intent();
				intent.setClass(RechargeAndWithdrawalsActivity.this, LoginActivity.class);
				RechargeAndWithdrawalsActivity.this.startActivity(intent);
			}else {
				ToastUtils.showShort(msg);
			}
		}
	}

	private void init(){
		mTextViewEdit.setVisibility(View.GONE);
		mTextViewTitle.setText("我的钱包");
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		btn_recharge = (Button) findViewById(R.id.btn_recharge);
		btn_withdrawals = (Button) findViewById(R.id.btn_withdrawals);
		btn_recharge.setOnClickListener(this);
		btn_withdrawals.setOnClickListener(this);
	}
	
	/**
	 * Starts the withdrawal chain: its checkLogin reply leads to the bank info request in
	 * progressSuccess.
	 */
	private void getDate(){
		showProgress(R.string.requesting);
		RequestParams requestParams = new RequestParams();
		requestParams.put("SessionId", App.getInstance().sessionId);
		HttpUtils.post(this, "/session/checkLogin.do", requestParams, requestServerHandler);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_ll:
			// Result 1101 is returned on back, both here and in onKeyDown, so the caller sees the
			// same code for either way out.
			setResult(1101);
			finish();
			break;
		case R.id.btn_recharge:
			intent.setClass(this, RechargeActivity.class);
			startActivityForResult(intent, 1101);
			break;
		case R.id.btn_withdrawals:
			getDate();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1101);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a 1101 result for the 1101 request reloads the balance; any other result code
		// leaves the shown balance as it is.
		if (1101 == requestCode ) {
			if (resultCode == 1101) {
				getData();
			}
		}
	}

}
