/*
 * Shows a completed recharge from the launching Intent's extras and tells its caller how it was
 * left. The heading joins the success text, the formatted amount and the yuan text. btn_recharge
 * returns result 1101, while back_ll, the opreat view and the back key return 1102.
 */
package com.belmelix.ynhsj.account;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;

import java.text.DecimalFormat;

public class RechargeSuccessActivity extends CommomActivity {

	private Button btn_recharge;
	private TextView tv_amount_head;
	private TextView tv_amount;
	private TextView tv_trading_time;
	private TextView tv_recharge_no;
	private TextView tv_pay_method;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.recharge_success_layout);
		init();
	}
	
	private void init(){
		// The header's edit view becomes a "完成" (done) button, with this activity as its click
		// listener.
		mTextViewEdit.setText("完成");
		mTextViewEdit.setOnClickListener(this);
		mTextViewTitle.setText("充值");
		tv_amount_head = (TextView) findViewById(R.id.tv_amount_head);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_trading_time = (TextView) findViewById(R.id.tv_trading_time);
		tv_recharge_no = (TextView) findViewById(R.id.tv_recharge_no);
		tv_pay_method = (TextView) findViewById(R.id.tv_pay_method);
		btn_recharge = (Button) findViewById(R.id.btn_recharge);
		btn_recharge.setOnClickListener(this);
		// The amount defaults to 0 when absent; 50 becomes "50.00", and both the heading and
		// tv_amount use that text.
		String amount = new DecimalFormat("0.00").format(getIntent().getDoubleExtra("amount", 0));
		String msg = getResources().getString(R.string.recharge_success)+amount+getResources().getString(R.string.yuan);
		tv_amount_head.setText(msg);
		tv_amount.setText(amount);
		tv_trading_time.setText(getIntent().getStringExtra("trading_time"));
		tv_recharge_no.setText(getIntent().getStringExtra("recharge_no"));
		tv_pay_method.setText(getIntent().getStringExtra("pay_method"));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			setResult(1102);
			finish();
			break;
		// btn_recharge is the only path that returns 1101; every other exit here returns 1102.
		case R.id.btn_recharge:
			setResult(1101);
			finish();
			break;
		case R.id.opreat:
			setResult(1102);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key returns the same 1102 as the header back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1102);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
