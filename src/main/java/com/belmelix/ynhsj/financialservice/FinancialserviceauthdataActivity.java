/*
 * Shows the authorization step of the financial service and runs the contract signing round trip.
 * A click on open posts /financial/applyFddAontract.do. progressSuccess then opens
 * OpenwytprotocolActivity for result 1101 with result.pageAddress. When that activity returns
 * RESULT_OK, onActivityResult posts /financial/getDriverFinancialStatus.do, and progressSuccess
 * redraws the screen from result.status. Both requests share requestServerHandler, so
 * progressSuccess tells them apart by URL.
 */
package com.belmelix.ynhsj.financialservice;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.utils.HttpUtils;
import com.android.utils.SharedpreferencesUtils;
import com.android.utils.ToastUtils;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 授权资料界面
 */
public class FinancialserviceauthdataActivity extends CommomActivity {
	private Button btn_open;// 开通按钮按钮
	private TextView txt_showInfo;// 信息显示界面
	private TextView txt_showReason;// 不授权的原因显示界面
	private int status;
	private String reason;
	private String pageAddress;
	private String msg;
	private String sessionId;
	private String success;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.financialserviceauthdata);
		init();
	}

	private void init() {
		App.getInstance().addActivity(this);
		mTextViewEdit.setVisibility(View.GONE);
		mTextViewTitle.setText(getResources().getString(
				R.string.financial_service));
		btn_open = (Button) findViewById(R.id.btn_open);
		txt_showInfo = (TextView) findViewById(R.id.txt_showInfo);
		txt_showReason = (TextView) findViewById(R.id.txt_showReason);
		btn_open.setOnClickListener(this);
		// The coloured span runs from the first "《" in the joined text to its end. The same span
		// is rebuilt in progressSuccess for state 4.
		String text = getString(R.string.openfinancialservice1_text)
				+ getString(R.string.openfinancialservice2_text);
		SpannableString spanText = new SpannableString(text);
		spanText.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.titlebg)), text.indexOf("《"), text.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		Intent intent = getIntent();
		// The default of 0 matches none of 4, 5 or 6, so nothing changes when the extra is
		// missing.
		status = intent.getIntExtra("status", 0);
		reason = intent.getStringExtra("reason");
		switch (status) {
		case 4:
			btn_open.setVisibility(View.VISIBLE);
			txt_showInfo.setText(spanText);
			break;
		case 5:
			txt_showInfo.setText(R.string.trip_openfinancialservice);
			break;
		case 6:
			btn_open.setVisibility(View.VISIBLE);
			txt_showReason.setVisibility(View.VISIBLE);
			// In state 6 the button is shown but disabled and grey, so open() cannot be posted
			// while the rejection reason is displayed.
			btn_open.setEnabled(false);
			btn_open.setBackgroundResource(R.drawable.shape_rounded_rectangle_radiu_button_gray);
			txt_showInfo.setText(spanText);
			txt_showReason.setText(reason);
			break;
		default:
			break;
		}
		initRequestHandler(this);
	}

	/**
	 * 网络请求加载成功回调方法
	 * 
	 * @param url
	 * @param response
	 *            成功时的返回数据对象
	 */
	@Override
	public void progressSuccess(String url, JSONObject response) {
		super.progressSuccess(url, response);
		success = response.optString("success");
		if (success.equals("true")) {
			sessionId = response.optString("SessionId");
			// The handling of a changed session id matches the other financial screens: persist
			// it, mark the user logged out and open LoginActivity.
			if (!sessionId.equals(App.getInstance().sessionId)) {
				App.getInstance().sessionId = sessionId;
				App.getInstance().loginState = false;
				SharedpreferencesUtils.put(App.getInstance(),
						"SETTING_Infos", "SessionId",
						App.getInstance().sessionId);
				SharedpreferencesUtils.put(App.getInstance(),
						"SETTING_Infos", "ISLOGINSUCCESS",
						App.getInstance().loginState);
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			} else {
				// The URL is the only way to tell the two responses apart, because both go through
				// the same handler.
				if (url.contains("/financial/applyFddAontract.do")) {
					pageAddress = response.optJSONObject("result").optString(
							"pageAddress");
					Intent intent = new Intent();
					intent.putExtra("pageAddress", pageAddress);
					intent.setClass(this, OpenwytprotocolActivity.class);
					// Request code 1101 must match the case in onActivityResult, or the status
					// refresh never runs.
					startActivityForResult(intent, 1101);
				} else if (url.contains("/financial/getDriverFinancialStatus.do")) {
					status = response.optJSONObject("result").optInt("status");
					switch (status) {
					case 4:
						btn_open.setVisibility(View.VISIBLE);
						String text = getString(R.string.openfinancialservice1_text)
								+ getString(R.string.openfinancialservice2_text);
						SpannableString spanText = new SpannableString(text);
						spanText.setSpan(
								new ForegroundColorSpan(getResources()
										.getColor(R.color.titlebg)),
								text.indexOf("《"), text.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						txt_showInfo.setText(spanText);
						break;
					case 5:
						// Hidden explicitly because state 4 may have shown the button earlier in
						// this activity's life.
						btn_open.setVisibility(View.GONE);
						txt_showInfo.setText(R.string.trip_openfinancialservice);
						break;
					default:
						break;
					}
				}
			}
		} else {
			msg = response.optString("msg");
			if (getString(R.string.trip_notlogin).equals(msg)) {
				App.getInstance().loginState = false;
				SharedpreferencesUtils.put(App.getInstance(),
						"SETTING_Infos", "ISLOGINSUCCESS",
						App.getInstance().loginState);
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			} else {
				ToastUtils.showShort(msg);
			}
		}

	}

	/**
	 * 开通
	 */
	private void open() {
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		showProgress(R.string.progressgialog_content1);
		HttpUtils.post(this, "/financial/applyFddAontract.do", params,
				requestServerHandler);
	}

	/**
	 * 点击回调方法
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_open:
			open();
			break;
		default:
			break;
		}
	}

	/**
	 * 回调方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK together with request 1101 starts the status post. Any other result or
		// code does nothing.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1101:
				RequestParams params = new RequestParams();
				params.put("SessionId", App.getInstance().sessionId);
				showProgress(R.string.progressgialog_content1);
				HttpUtils.post(this, "/financial/getDriverFinancialStatus.do",
						params, requestServerHandler);
				break;
			default:
				break;
			}
		default:
			break;
		}
	}
}
