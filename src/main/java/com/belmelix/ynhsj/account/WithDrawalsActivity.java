/*
 * Runs a withdrawal form: on create it asks the server for the wallet balance, and the submit
 * button validates bank name, amount, account and payee name before posting a withdrawal request.
 * Both server replies arrive in progressSuccess, which tells them apart by endpoint path. An
 * unsuccessful reply carrying the login-prompt message stores the returned SessionId and opens
 * LoginActivity, while other failures show the message as a toast. After a successful withdrawal
 * the success screen starts with request code 1101, and a 1101 result from it finishes this screen
 * with the same code, passing the close up the chain.
 */
package com.belmelix.ynhsj.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.utils.HttpUtils;
import com.android.utils.KeyBoardUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToastUtils;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 提现
 * */
public class WithDrawalsActivity extends CommomActivity {

	private TextView tv_available_balance;//可用余额
	private EditText tv_withdarwals_amount;//提现金额
	private EditText tv_bank_account;//银行账号
	private EditText tv_beneficiary_name;//提款人姓名
	private EditText tv_select_collection_bank;//收款银行名称
	private Button btn_submit_application;//确认申请
	/**
	 * Holds the parsed amount from submission until the success reply, so the success screen gets
	 * the number the user entered, e.g. "100.5" becomes 100.5.
	 */
	private double success_amount;//成功金额


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.withdrawals_layout);
		init();
		// Called before getData, which hands requestServerHandler to HttpUtils.post.
		initRequestHandler(this);
		getData();
	}
	/** 查询可用余额 */
	private void getData() {
		showProgress(R.string.request_prompt);
		RequestParams params = new RequestParams();
		params.put("SessionId",App.getInstance().sessionId);
		HttpUtils.post(this, "/wallet/findBalance.do", params, requestServerHandler);
	}

	@Override
	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url, response);
		if(url.contains("/wallet/findBalance.do")){
			boolean success = response.optBoolean("success");
			if(success){
				// A missing balance falls back to 0.00; the "0.00" pattern always shows two
				// decimals, e.g. 12.5 shows as "12.50" and 3 as "3.00".
				double available_balance = response.optDouble(
						"balance",0.00);
				DecimalFormat decimalFormat=new DecimalFormat("0.00");
				String number = decimalFormat.format(available_balance);
				tv_available_balance.setText(number);
			}else{
				String msg = response.optString("msg");
				if("请先登录".equals(msg)){
					
					// The session id from the failure reply replaces the stored one before the
					// login screen opens.
					App.getInstance().sessionId = response.optString("SessionId");
					Intent intent = new Intent();
					intent.setClass(WithDrawalsActivity.this, LoginActivity.class);
					startActivity(intent);
				}else{
					ToastUtils.showShort(msg);
				}
			}
		}else if(url.contains("/withdraw/withdraw.do")){
			boolean success = response.optBoolean("success");
			if(success){
				Intent intent = new Intent(this, WithDrawalsSuccessActivity.class);
				intent.putExtra("amount", success_amount);
				// clear() runs after the success screen is started and empties amount, account and
				// payee name but leaves the bank name.
				startActivityForResult(intent,1101);
				clear();
			}else{
				String msg = response.optString("msg");
				if("请先登录".equals(msg)){
					
					App.getInstance().sessionId = response.optString("SessionId");
					Intent intent = new Intent();
					intent.setClass(WithDrawalsActivity.this, LoginActivity.class);
					startActivity(intent);
				}else{
					ToastUtils.showShort(msg);
				}
			}
		}
	}
	/**重置提现界面*/
	private void clear() {
		tv_withdarwals_amount.setText("");
		tv_bank_account.setText("");
		tv_beneficiary_name.setText("");
	}
	/**
	 * 初始化组件
	 * 
	 */
	private void init() {
		mTextViewEdit.setVisibility(View.GONE);
		mTextViewTitle.setText("提现");
		tv_available_balance = (TextView) findViewById(R.id.tv_available_balance);
		tv_withdarwals_amount = (EditText) findViewById(R.id.tv_withdarwals_amount);
		tv_bank_account = (EditText) findViewById(R.id.tv_bank_account);
		tv_beneficiary_name = (EditText) findViewById(R.id.tv_beneficiary_name);
		tv_select_collection_bank= (EditText) findViewById(R.id.tv_select_collection_bank);
		btn_submit_application=(Button) findViewById(R.id.btn_submit_application);
		
		btn_submit_application.setOnClickListener(this);
		
		// The payee name is prefilled from the "name" extra; clear() empties it after a successful
		// withdrawal.
		String username = getIntent().getStringExtra("name");
		tv_beneficiary_name.setText(username);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			// The bank picker row only shows a not-available toast; the bank name is typed in
			// instead.
			case R.id.re_select_collection_bank:
				ToastUtils.showShort("暂不可用！");
				break;
			case R.id.btn_submit_application:
				doWithdrawals();
				break;
		}
	}

	/**
	 * 确认申请
	 * 
	 */
	private void doWithdrawals() {
		KeyBoardUtils.closeKeybord(tv_beneficiary_name, this);
		
		String withdarwals_amountStr = tv_withdarwals_amount.getText().toString();
		String bank_accountStr = tv_bank_account.getText().toString();
		String tv_beneficiary_nameStr = tv_beneficiary_name.getText().toString();
		String select_collection_bankStr = tv_select_collection_bank.getText().toString();
	
		
		// Fields are checked in the order bank name, amount, account, payee name, and the first
		// one StringUtils.isNull flags shows its toast and stops the submit.
		if (StringUtils.isNull(select_collection_bankStr)){
			ToastUtils.showShort("请输入收款银行名称！");
			return;
		}else if (StringUtils.isNull(withdarwals_amountStr)){
			ToastUtils.showShort("请输入提现金额！");
			return;
		}else if(StringUtils.isNull(bank_accountStr)){
			ToastUtils.showShort("请输入银行卡号！");
			return;
		}else if(StringUtils.isNull(tv_beneficiary_nameStr)){
			ToastUtils.showShort("请输入提款人姓名！");
			return;
		}
		try {
			// Parsing only checks the format, e.g. "abc" shows the price error toast; the raw
			// text, not the parsed double, is what is sent as amount.
			success_amount=Double.parseDouble(withdarwals_amountStr);
		} catch (NumberFormatException e) {
			ToastUtils.showShort(R.string.triperrorwithdrawalsprice_text);
			return;
		}
		showProgress(R.string.request_prompt);
		RequestParams params = new RequestParams();
		params.put("SessionId",App.getInstance().sessionId);
		params.put("bankName", select_collection_bankStr);
		params.put("bankAccount", bank_accountStr);
		params.put("payeeName", tv_beneficiary_nameStr);
		params.put("amount", withdarwals_amountStr);
		HttpUtils.post(this, "/withdraw/withdraw.do", params, requestServerHandler);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the 1101 request answered with 1101 closes this screen, so a plain return from the
		// success screen leaves the form open.
		if(1101 == requestCode && resultCode==1101){
			setResult(1101);
			finish();
		}
	}
}
