/*
 * Shows where the driver stands in opening the financial service and sends them to the right next
 * screen. The screen is first drawn from the "status" extra and its companion extras. Each
 * onResume then reposts to /financial/getFinalcialInfo.do unless App.isFromMyselfPage is set, and
 * progressSuccess applies the same four-way mapping to the response. Whichever status was stored
 * last decides where lookInfo navigates, and index, review, agreement, createDate and reason hold
 * the values it forwards. The open button only launches the web page while the agreement box is
 * ticked.
 */
package com.belmelix.ynhsj.financialservice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.h5.H5WebviewActivity;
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
 * 开通网运通界面
 */
public class FinancialserviceActivity extends CommomActivity implements
		CompoundButton.OnCheckedChangeListener {
	private TextView txt_showState;// 状态信息显示界面
	private TextView txt_lookProtocol;// 查看协议界面
	private Button btn_open;// 开通按钮界面
	private LinearLayout ll_lookInfo;// 查看网运通信息界面
	private LinearLayout ll_agree;// 是否同意协议布局界面
	private TextView txt_agree;// 是否同意协议界面
	private CheckBox chk_agree;// 是否同意协议选项
	/**
	 * URL handed to H5WebviewActivity by open() and lookInfo(); it is filled only when status is 0
	 * or 3.
	 */
	private String index;
	private String review;
	private String createDate, reason;
	/**
	 * Code 0 to 3 that picks both the layout and lookInfo's target. When the extra is missing it
	 * is -1, which matches no case, so the inflated layout is left as is.
	 */
	private int status;
	private String sessionId;
	private String msg;
	private String success;
	/**
	 * Mirror of chk_agree, kept by onCheckedChanged so the open click can test a field instead of
	 * the view.
	 */
	private boolean isAgree;
	private String agreement;// 协议链接

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.financialservice);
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
		btn_open = (Button) findViewById(R.id.btn_open);
		txt_showState = (TextView) findViewById(R.id.txt_showState);
		txt_lookProtocol = (TextView) findViewById(R.id.txt_lookProtocol);
		txt_agree = (TextView) findViewById(R.id.txt_agree);
		chk_agree = (CheckBox) findViewById(R.id.chk_agree);
		ll_lookInfo = (LinearLayout) findViewById(R.id.ll_lookInfo);
		ll_agree = (LinearLayout) findViewById(R.id.ll_agree);
		btn_open.setOnClickListener(this);
		txt_lookProtocol.setOnClickListener(this);
		ll_lookInfo.setOnClickListener(this);
		chk_agree.setOnCheckedChangeListener(this);
		// Seeded here because onCheckedChanged fires only on a change, not for the initial checked
		// state.
		isAgree = chk_agree.isChecked();
		Intent intent = getIntent();
		status = intent.getIntExtra("status", -1);
		switch (status) {
		case 0:
			txt_showState.setText(R.string.trip_noopenfinancialservice);
			btn_open.setVisibility(View.VISIBLE);
			ll_agree.setVisibility(View.VISIBLE);
			index = intent.getStringExtra("index");
			agreement = intent.getStringExtra("agreement");
			break;
		case 1:
			ll_agree.setVisibility(View.VISIBLE);
			// In state 1 the agreement row is shown without its checkbox and text, so isAgree
			// cannot change from its seeded value.
			chk_agree.setVisibility(View.GONE);
			txt_agree.setVisibility(View.GONE);
			txt_showState.setText(R.string.trip_openfinancialserviceauditing);
			review = intent.getStringExtra("review");
			agreement = intent.getStringExtra("agreement");
			break;
		case 2:
			createDate = intent.getStringExtra("createDate");
			txt_showState.setText(R.string.trip_openfinancialservicesuccess);
			break;
		case 3:
			reason = intent.getStringExtra("rejectReasons");
			createDate = intent.getStringExtra("createDate");
			txt_showState.setText(R.string.trip_openfinancialservicefail);
			index = intent.getStringExtra("index");
			break;
		default:
			break;
		}
		// Must run in onCreate, before onResume's refreshData posts with requestServerHandler.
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
		// optString yields "" for a missing key, so the equals checks below cannot hit null.
		success = response.optString("success");
		if (success.equals("true")) {
			sessionId = response.optString("SessionId");
			// A SessionId that differs from the stored one means the session was replaced. The new
			// id is stored, the user is marked logged out, both values are persisted and
			// LoginActivity is opened on top of this screen.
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
				// optInt gives 0 when "status" is absent, so such a response is drawn as state 0.
				status = response.optInt("status");
				switch (status) {
				case 0:
					txt_showState.setText(R.string.trip_noopenfinancialservice);
					btn_open.setVisibility(View.VISIBLE);
					ll_agree.setVisibility(View.VISIBLE);
					index = response.optString("index");
					agreement = response.optString("agreement");
					break;
				case 1:
					ll_agree.setVisibility(View.VISIBLE);
					chk_agree.setVisibility(View.GONE);
					txt_agree.setVisibility(View.GONE);
					txt_showState
							.setText(R.string.trip_openfinancialserviceauditing);
					review = response.optString("review");
					agreement = response.optString("agreement");
					break;
				case 2:
					txt_showState
							.setText(R.string.trip_openfinancialservicesuccess);
					createDate = response.optString("createDate");
					break;
				case 3:
					txt_showState
							.setText(R.string.trip_openfinancialservicefail);
					reason = response.optString("rejectReasons");
					createDate = response.optString("createDate");
					index = response.optString("index");
					break;
				default:
					break;
				}
			}
		} else {
			msg = response.optString("msg");
			// A failure whose msg equals the trip_notlogin text is treated as an expired login.
			// Any other msg is only shown as a toast.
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
		// Opens the page at index under the confirmationdata_text title.
		Intent intent = new Intent();
		intent.putExtra("title", getString(R.string.confirmationdata_text));
		intent.putExtra("url", index);
		intent.setClass(this, H5WebviewActivity.class);
		startActivity(intent);
	}

	/**
	 * 查看网运通信息
	 */
	private void lookInfo() {
		Intent intent = new Intent();
		// States 0 and 1 open web pages (index or review). States 2 and 3 hand the stored values
		// to FinancialserviceresultActivity under the extra keys its init reads.
		switch (status) {
		case 0:
			intent.putExtra("title", getString(R.string.confirmationdata_text));
			intent.putExtra("url", index);
			intent.setClass(this, H5WebviewActivity.class);
			break;
		case 1:
			intent.putExtra("title", getString(R.string.wyt_text));
			intent.putExtra("url", review);
			intent.setClass(this, H5WebviewActivity.class);
			break;
		case 2:
			intent.putExtra("status", status);
			intent.putExtra("createDate", createDate);
			intent.setClass(this, FinancialserviceresultActivity.class);
			break;
		case 3:
			intent.putExtra("status", status);
			intent.putExtra("createDate", createDate);
			intent.putExtra("rejectReasons", reason);
			intent.putExtra("index", index);
			intent.putExtra("status", status);
			intent.setClass(this, FinancialserviceresultActivity.class);
			break;
		default:
			break;
		}
		startActivity(intent);
	}

	/**
	 * 刷新数据
	 */
	private void refreshData() {
		RequestParams params = new RequestParams();
		// appProduce carries App.isRelease along with the session id.
		params.put("SessionId", App.getInstance().sessionId);
		params.put("appProduce", App.getInstance().isRelease);
		showProgress(R.string.progressgialog_content1);
		HttpUtils.post(this, "/financial/getFinalcialInfo.do", params,
				requestServerHandler);
	}

	@Override
	public void onResume() {
		super.onResume();
		// FinancialserviceresultActivity clears isFromMyselfPage in its init, so coming back from
		// it always triggers a refresh here.
		if (!App.getInstance().isFromMyselfPage) {
			refreshData();
		}
	}

	/**
	 * 是否同意协议改变回调方法
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		isAgree = isChecked;
	}

	/**
	 * 点击事件回调方法
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_lookInfo:
			lookInfo();
			break;
		case R.id.txt_lookProtocol:
			Intent intent = new Intent();
			// The agreement URL comes from the intent or the last response, and only for states 0
			// and 1.
			intent.putExtra("url", agreement);
			intent.setClass(this, LookprotocolAcitivity.class);
			startActivity(intent);
			break;
		case R.id.btn_open:
			// Without the ticked box only a toast appears and no page is opened.
			if (isAgree) {
				open();
			} else {
				ToastUtils.showShort(R.string.trip_notagreefinancialservice);
			}
			break;
		default:
			break;
		}
	}
}
