/*
 * 替身（stand-in）：银联手机支付控件的入口 UPPayAssistEx，只有应用调用的成员。
 * startPay 把订单交给替身支付界面 com.unionpay.uppay.PayActivity（请求码 10），结果在调用方的
 * onActivityResult 里的 pay_result；本机不能付款，支付界面答复未支付。
 */
package com.unionpay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_FOUND = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;

	/** orderInfo：交易流水号 tn；mode："00" 正式环境，"01" 测试环境 */
	public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("tn", orderInfo);
		intent.putExtra("mode", mode);
		try {
			// This opens a screen inside the app, so the return value depends on the manifest,
			// whereas the UnionPay SDK reports PLUGIN_NOT_FOUND when its payment plugin is not
			// installed.
			activity.startActivityForResult(intent, 10);
		} catch (ActivityNotFoundException e) {
			return PLUGIN_NOT_FOUND;
		}
		return PLUGIN_VALID;
	}
}
