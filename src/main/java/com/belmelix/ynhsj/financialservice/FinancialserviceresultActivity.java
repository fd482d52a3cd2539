/*
 * Shows the final outcome passed in by FinancialserviceActivity.lookInfo. Status 2 shows the
 * success icon and the opening time. Status 3 shows the failure icon, the reason, the returned
 * time and a reopen button. No request is made: everything comes from the intent extras "status",
 * "createDate", "rejectReasons" and "index". Init also clears App.isFromMyselfPage, which makes
 * FinancialserviceActivity refresh when the user returns to it.
 */
package com.belmelix.ynhsj.financialservice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.h5.H5WebviewActivity;
import com.android.utils.StringUtils;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;

/**
 * 开通网运通结果界面
 */
public class FinancialserviceresultActivity extends CommomActivity {

	private Button btn_reopen;// 重新开通按钮界面
	private TextView txt_showState, txt_showInfo1, txt_showInfo2;// 状态描述显示界面
	private ImageView imgView_showStateIcon;// 显示图标图片界面
	private int status;
	private String createDate, reason;
	private String index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.financialserviceresult);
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
		btn_reopen = (Button) findViewById(R.id.btn_reopen);
		imgView_showStateIcon = (ImageView) findViewById(R.id.imgView_showStateIcon);
		txt_showState = (TextView) findViewById(R.id.txt_showState);
		txt_showInfo1 = (TextView) findViewById(R.id.txt_showInfo1);
		txt_showInfo2 = (TextView) findViewById(R.id.txt_showInfo2);
		btn_reopen.setOnClickListener(this);
		// Cleared here so that FinancialserviceActivity.onResume reposts its status query after
		// this screen closes.
		App.getInstance().isFromMyselfPage = false;
		Intent intent = getIntent();
		// A missing extra gives -1, which matches no case, so the icon and texts stay as inflated
		// and the reopen button stays hidden.
		status = intent.getIntExtra("status", -1);
		switch (status) {
		case 2:
			imgView_showStateIcon.setBackgroundResource(R.drawable.successicon);
			txt_showState
					.setText(R.string.trip_openfinancialservicesuccessed);
			createDate = intent.getStringExtra("createDate");
			// createDate is placed into the financialserviceopentime_text format string.
			txt_showInfo1.setText(String.format(
					getString(R.string.financialserviceopentime_text),
					createDate));
			break;
		case 3:
			imgView_showStateIcon.setBackgroundResource(R.drawable.failicon);
			txt_showState.setText(R.string.trip_openfinancialservicefail);
			btn_reopen.setVisibility(View.VISIBLE);
			reason = intent.getStringExtra("rejectReasons");
			createDate = intent.getStringExtra("createDate");
			index = intent.getStringExtra("index");
			txt_showInfo1.setText(String.format(
					getString(R.string.financialservicefailreson_text),
					StringUtils.isCheckNullStringObj(reason)));
			txt_showInfo2.setText(String.format(
					getString(R.string.financialservicereturntime_text),
					createDate));
			break;
		default:
			break;
		}
	}

	/**
	 * 重新开通
	 */
	private void reopen() {
		Intent intent = new Intent();
		// Reopening loads the same index page that FinancialserviceActivity forwarded for state 3,
		// under the wyt_text title.
		intent.putExtra("url", index);
		intent.putExtra("title", getString(R.string.wyt_text));
		intent.setClass(this, H5WebviewActivity.class);
		startActivity(intent);
	}

	/**
	 * 点击回调方法
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_reopen:
			reopen();
			break;
		default:
			break;
		}
	}
}
