/*
 * Shows the amount of a submitted withdrawal, read from the "amount" double extra, between the
 * withdrawals_success and yuan strings, and opens TransactionDetailActivity from its details
 * button. Leaving by the back key or back_ll sets result 1101 and finishes, as does a 1101 result
 * from the details screen, so the withdrawal form behind it closes too.
 */
package com.belmelix.ynhsj.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;

import java.text.DecimalFormat;

/**
 * 提现申请成功界面
 * */
public class WithDrawalsSuccessActivity extends CommomActivity {

	private TextView tv_amount_head;//申请提现金额
	private Button btn_details_view;//查看详情

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.withdrawals_success_layout);
		init();
	}
	/**
	 * 初始化组件
	 * 
	 */
	private void init() {
		mTextViewEdit.setVisibility(View.GONE);
		mTextViewTitle.setText("申请提现");
		tv_amount_head = (TextView) findViewById(R.id.tv_amount_head);
		btn_details_view = (Button) findViewById(R.id.btn_details_view);
		
		btn_details_view.setOnClickListener(this);
		
		// A missing extra shows 0.00; e.g. 100.5 is formatted as "100.50" and placed between the
		// two resource strings.
		double amount = getIntent().getDoubleExtra("amount", 0.0);
		DecimalFormat decimalFormat=new DecimalFormat("0.00");
		String success_amount = decimalFormat.format(amount);
		String amount_head=new StringBuilder(getResources().getString(R.string.withdrawals_success))
		.append(success_amount).append(getResources().getString(R.string.yuan)).toString();
		tv_amount_head.setText(amount_head);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_ll:
				setResult(1101);
				finish();
				break;
			case R.id.btn_details_view:
				Intent intent = new Intent(this,TransactionDetailActivity.class);
				// Uses request code 1101 so that onActivityResult can close this screen when the
				// details screen returns 1101.
				startActivityForResult(intent,1101);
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
		// Keys other than back get the default handling.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(1101 ==requestCode && resultCode==1101){
			setResult(1101);
			finish();
		}
	}
}
