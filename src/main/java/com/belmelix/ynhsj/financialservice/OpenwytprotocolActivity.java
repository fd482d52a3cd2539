package com.belmelix.ynhsj.financialservice;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;

/**
 * 网运通授权协议签署页：在 WebView 里打开 pageAddress。离开签署页时返回 RESULT_OK，
 * 由 FinancialserviceauthdataActivity 重新查询签署状态。
 */
public class OpenwytprotocolActivity extends CommomActivity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.activity_h5webview);
		App.getInstance().addActivity(this);
		mTextViewTitle.setText(R.string.title_signagreement);
		mTextViewEdit.setVisibility(View.GONE);
		WebView web_activity = (WebView) findViewById(R.id.web_activity);
		web_activity.getSettings().setJavaScriptEnabled(true);
		// 签署过程中的页面都在本界面打开
		web_activity.setWebViewClient(new WebViewClient());
		web_activity.loadUrl(getIntent().getStringExtra("pageAddress"));
	}

	private void back() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v) {
		back();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return false;
	}
}
