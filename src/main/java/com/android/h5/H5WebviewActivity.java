/*
 * Shows a web page inside a WebView under the shared activity header. onCreate sets the layout,
 * registers the activity with App, hides the edit view, enables JavaScript and calls open. open
 * takes the title and url from the intent extras. The back_ll click and the hardware back key both
 * go through back, which steps back in the page history before finishing.
 */
package com.android.h5;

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
 * H5 页面：标题为 extra title，在 WebView 里打开 extra url，页面里的链接也在其中打开。返回键先在页面历史中后退。
 */
public class H5WebviewActivity extends CommomActivity {

	protected WebView web_activity;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.activity_h5webview);
		App.getInstance().addActivity(this);
		mTextViewEdit.setVisibility(View.GONE);
		web_activity = (WebView) findViewById(R.id.web_activity);
		web_activity.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an outside browser.
		web_activity.setWebViewClient(new WebViewClient());
		// Called last, after web_activity is set up, because open loads into it.
		open();
	}

	/** 标题与要打开的页面 */
	protected void open() {
		mTextViewTitle.setText(getIntent().getStringExtra("title"));
		web_activity.loadUrl(getIntent().getStringExtra("url"));
	}

	protected void back() {
		if (web_activity.canGoBack()) {
			web_activity.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_ll) {
			back();
		} else {
			super.onClick(v);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			// Consuming the key keeps the default back handling from finishing the activity while
			// page history remains.
			return true;
		}
		return false;
	}
}
