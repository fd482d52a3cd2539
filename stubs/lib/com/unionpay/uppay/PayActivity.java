/*
 * 替身（stand-in）：银联手机支付控件的支付界面 PayActivity（计费服务）。一个普通界面（布局在代码里），
 * 显示交易流水号；本机不能付款，关闭时答复 pay_result = "fail"。只有测试代码可把 paid 设为 true，
 * 这时答复 "success"。
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PayActivity extends Activity {

	/** 只由测试代码设置：为 true 时答复已支付 */
	public static boolean paid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Backing out of this screen still answers "fail", whereas the UnionPay control answers
		// "cancel" when the user abandons a payment.
		setResult(RESULT_OK, new Intent().putExtra("pay_result", paid ? "success" : "fail"));
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		TextView text = new TextView(this);
		text.setText("银联支付\n交易流水号：" + getIntent().getStringExtra("tn") + "\n\n"
				+ (paid ? "支付成功" : "本机不能完成银联支付，订单未支付"));
		layout.addView(text);
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(back);
		setContentView(layout);
	}
}
