/*
 * Wallet home screen that fetches the session's balance from the server and links to the
 * recharge/withdrawal, transaction detail and bank card screens. onCreate builds the views, sets
 * up the request handler and then sends the balance request, whose reply is written into
 * tv_available_balance. A not-logged-in reply sends the user to login with request code 1101. Any
 * activity result carrying that same code as both request and result code triggers a new balance
 * fetch.
 */
package com.belmelix.ynhsj.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.utils.HttpUtils;
import com.android.utils.ToastUtils;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class AccountHmoeActivity extends CommomActivity {
	private RelativeLayout re_available_balance,re_transaction_detail,re_bankcard_management;
	private TextView tv_available_balance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.my_account_layout);
		init();
		// Runs before getData, whose post hands requestServerHandler to HttpUtils.
		initRequestHandler(this);
		getData();
	}

	/**
	 * Shows a progress prompt and posts only the current session id; the reply comes back through
	 * progressSuccess, where it is matched by the findBalance path.
	 */
	private void getData() {
		showProgress(R.string.request_prompt);
		RequestParams params = new RequestParams();
		params.add("SessionId", App.getInstance().sessionId);
		HttpUtils.post(this, "/wallet/findBalance.do", params, requestServerHandler);

	}

	@Override
	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url, response);
		// The url check picks out this endpoint's reply; replies from other urls get only the base
		// class handling.
		if (url.contains("/wallet/findBalance.do")) {
			boolean success = response.optBoolean("success");
			if (success) {
				// A missing balance falls back to 0, and the pattern "0.00" always shows two
				// decimals, so 12.5 appears as 12.50 and 3.456 as 3.46.
				tv_available_balance.setText(new DecimalFormat("0.00").format(response.optDouble("balance", 0)));
			} else {
				String msg = response.optString("msg");
				// Only this exact message is treated as an expired login. The returned SessionId
				// is stored before the login screen opens with code 1101, so a login that returns
				// 1101 refreshes the balance.
				if ("请先登录".equals(msg)) {
					App.getInstance().sessionId = response.optString("SessionId");
					Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					startActivityForResult(intent, 1101);
				} else {
					ToastUtils.showShort(msg);
				}
			}

		}
	}

	private void init() {
		mTextViewEdit.setVisibility(View.GONE);
		mTextViewTitle.setText("我的钱包");

		re_available_balance = (RelativeLayout) findViewById(R.id.re_available_balance);
		re_transaction_detail = (RelativeLayout) findViewById(R.id.re_transaction_detail);
		re_bankcard_management = (RelativeLayout) findViewById(R.id.re_bankcard_management);
		
		tv_available_balance = (TextView) findViewById(R.id.tv_available_balance);
		re_available_balance.setOnClickListener(this);
		re_transaction_detail.setOnClickListener(this);
		re_bankcard_management.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.re_available_balance:// 可用余额
			intent.setClass(this,RechargeAndWithdrawalsActivity.class);
			// Started with code 1101, so coming back with result code 1101 reloads the balance.
			startActivityForResult(intent,1101);
			break;
		case R.id.re_transaction_detail:// 交易明细
			intent.setClass(this,TransactionDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.re_bankcard_management:// 银行卡管理
			intent.setClass(this,BankcardmanagementActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 返回结果为1101时重新获取余额
		if (1101 == requestCode) {
			// The result code must also equal 1101; RESULT_OK (-1) or RESULT_CANCELED (0) leaves
			// the shown balance unchanged.
			if (resultCode == requestCode) {
				getData();
			}
		}
	}

}
