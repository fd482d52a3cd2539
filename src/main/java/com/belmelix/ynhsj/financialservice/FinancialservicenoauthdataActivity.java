/*
 * Handles the step where the driver must supply licence data before the service can be authorized.
 * The initial state (0, 1 or 3) comes from the "status" extra and sets the message and button
 * label. The button posts /financial/getLicenseInfo.do, and the returned licence fields, plus the
 * current status, are forwarded to SupplementaryinfoActivity. On resume, the screen polls
 * /financial/getDriverFinancialStatus.do only while it is in state 1. A status of 4 from that poll
 * hands over to FinancialserviceauthdataActivity and closes this screen.
 */
package com.belmelix.ynhsj.financialservice;

import android.content.Intent;
import android.os.Bundle;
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
 * 需完善个人信息界面
 */
public class FinancialservicenoauthdataActivity extends CommomActivity {
	private TextView txt_showState;/* 显示当前状态 */
	private TextView txt_showErrorInfo;/* 显示错误信息 */
	private Button btn_opeate;/* 填写资料按钮 */
	private int status;/* 当前状态 */
	private String reason;/* 错误信息 */
	private String licenseStart;/* 开始时间 */
	private String licenseEnd;/* 结束时间 */
	private String licenseType;/* 大类 */
	private String initialProofTime;/* 从业证初次发放时间 */
	private String pageAddress;/* 网运通授权协议地址 */
	private String msg;/* 提示消息 */
	private String sessionId;/* 会话ID */
	private String success;/* 网络请求成功与否 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.financialservicenoauthdata);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		App.getInstance().addActivity(this);
		mTextViewEdit.setVisibility(View.GONE);
		mTextViewTitle.setText(getResources().getString(
				R.string.financial_service));
		btn_opeate = (Button) findViewById(R.id.btn_opeate);
		txt_showState = (TextView) findViewById(R.id.txt_showState);
		txt_showErrorInfo = (TextView) findViewById(R.id.txt_showErrorInfo);
		btn_opeate.setOnClickListener(this);
		Intent intent = getIntent();
		// A missing extra gives 0, which is drawn as the fill-in-data state.
		status = intent.getIntExtra("status", 0);
		switch (status) {
		case 0:
			txt_showState.setText(R.string.trip_nofillindata);
			btn_opeate.setText(R.string.btn_fillindata);
			break;
		case 1:
			txt_showState.setText(R.string.trip_fillindatasubmitsuccess);
			btn_opeate.setText(R.string.btn_lookinfo);
			break;
		case 3:
			// Only state 3 reveals the error line and fills it with the "reason" extra.
			txt_showErrorInfo.setVisibility(View.VISIBLE);
			reason = intent.getStringExtra("reason");
			txt_showState.setText(R.string.trip_datanotauth);
			txt_showErrorInfo.setText(reason);
			btn_opeate.setText(R.string.btn_refillindata);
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
				// Both requests return through requestServerHandler, so the URL decides which
				// branch handles the response.
				if (url.contains("/financial/getLicenseInfo.do")) {
					JSONObject result = response.optJSONObject("result");
					licenseStart = result.optString("licenseStart");
					licenseEnd = result.optString("licenseEnd");
					licenseType = result.optString("licenseType");
					initialProofTime = result.optString("initialProofTime");
					Intent intent = new Intent();
					// The current status travels with the licence fields, so the next screen gets
					// the same code this one is showing.
					intent.putExtra("status", status);
					intent.putExtra("licenseStart", licenseStart);
					intent.putExtra("licenseEnd", licenseEnd);
					intent.putExtra("licenseType", licenseType);
					intent.putExtra("initialProofTime", initialProofTime);
					intent.setClass(this, SupplementaryinfoActivity.class);
					startActivity(intent);
				} else if (url.contains("/financial/getDriverFinancialStatus.do")) {
					JSONObject result = response.optJSONObject("result");
					// All three fields are read before the switch. reason is used by case 3 and
					// pageAddress by case 4.
					status = result.optInt("status");
					reason = result.optString("reason");
					pageAddress = result.optString("pageAddress");
					switch (status) {
					case 1:
						txt_showState.setText(R.string.trip_fillindatasubmitsuccess);
						btn_opeate.setText(R.string.btn_lookinfo);
						break;
					case 3:
						// This reveals the error line, which may have been hidden if the screen
						// started in state 0 or 1.
						txt_showErrorInfo.setVisibility(View.VISIBLE);
						txt_showState.setText(R.string.trip_datanotauth);
						txt_showErrorInfo.setText(reason);
						btn_opeate.setText(R.string.btn_refillindata);
						break;
					case 4:
						Intent intent = new Intent();
						intent.putExtra("status", status);
						intent.putExtra("pageAddress", pageAddress);
						intent.setClass(this, FinancialserviceauthdataActivity.class);
						startActivity(intent);
						// The screen is finished so that going back from the authorization screen
						// skips this step.
						finish();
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
	 * 操作
	 */
	private void opeate() {
		// Fetches the stored licence data; the response branch above opens the form.
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		showProgress(R.string.progressgialog_content1);
		HttpUtils.post(this, "/financial/getLicenseInfo.do", params,
				requestServerHandler);
	}

	/**
	 * 刷新数据
	 */
	private void refreshData() {
		RequestParams params = new RequestParams();
		params.put("SessionId", App.getInstance().sessionId);
		showProgress(R.string.progressgialog_content1);
		HttpUtils.post(this, "/financial/getDriverFinancialStatus.do", params,
				requestServerHandler);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The button label acts as the state marker. Only the btn_lookinfo label, which is set for
		// state 1, triggers the poll, so states 0 and 3 never refresh on resume.
		if (!App.getInstance().isFromMyselfPage
				&& btn_opeate.getText().toString()
						.equals(getString(R.string.btn_lookinfo))) {
			refreshData();
		}
	}

	/**
	 * 点击回调方法
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_opeate:
			opeate();
			break;
		default:
			break;
		}
	}

}
