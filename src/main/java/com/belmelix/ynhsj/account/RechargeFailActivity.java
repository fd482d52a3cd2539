/*
 * Shows the details of a failed recharge, all read from the launching Intent's extras: amount,
 * trading time, recharge number and pay method. Its button and the back key only finish the screen
 * and set no result.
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

public class RechargeFailActivity extends CommomActivity {
	private Button btn_recharge;
	private TextView tv_amount_head;
	private TextView tv_amount;
	private TextView tv_trading_time;
	private TextView tv_recharge_no;
	private TextView tv_pay_method;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.recharge_fail_layout);
		init();
	}
	
	private void init(){
		// 8 is View.GONE, which hides the header's edit view.
		mTextViewEdit.setVisibility(8);
		mTextViewTitle.setText("充值");
		tv_amount_head = (TextView) findViewById(R.id.tv_amount_head);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_trading_time = (TextView) findViewById(R.id.tv_trading_time);
		tv_recharge_no = (TextView) findViewById(R.id.tv_recharge_no);
		tv_pay_method = (TextView) findViewById(R.id.tv_pay_method);
		btn_recharge = (Button) findViewById(R.id.btn_recharge);
		btn_recharge.setOnClickListener(this);
		// A missing amount extra defaults to 0 and shows as "0.00"; an amount of 20 shows as
		// "20.00".
		String amount = new DecimalFormat("0.00").format(getIntent().getDoubleExtra("amount", 0));
		// Unlike the success screen, the heading is the fixed failure text with no amount in it.
		String msg = getResources().getString(R.string.recharge_fail);
		tv_amount_head.setText(msg);
		tv_amount.setText(amount);
		tv_trading_time.setText(getIntent().getStringExtra("trading_time"));
		tv_recharge_no.setText(getIntent().getStringExtra("recharge_no"));
		tv_pay_method.setText(getIntent().getStringExtra("pay_method"));
	}

	@Override
	public void onClick(View v) {
		// The click is passed to CommomActivity first; only btn_recharge is handled here, by
		// finishing.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_recharge:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
