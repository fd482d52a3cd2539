/*
 * Shows the page named by the intent's "url" extra in a WebView with JavaScript enabled. After the
 * first layout, the WebView is sized to fill the screen below the status bar and the title bar.
 * Every link opens inside the same WebView. onPageStarted keeps homeUrl set to the latest page.
 * back() uses homeUrl to decide between stepping back through history and closing, and both the
 * title bar's back control and the hardware back key call it.
 */
package com.belmelix.ynhsj.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.android.utils.ScreenUtils;
import com.android.utils.StringUtils;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;

/**
 * 活动介绍
 */
@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class FirstAcitivity extends CommomActivity {
	private WebView web_shoppingMall;
	private int titleHeight;
	// homeUrl is the URL of the last page that started loading. indexUrl is the starting URL taken
	// from the intent.
	private String homeUrl;
	private String indexUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.activity_webview);
		init();
	}

	private void init() {
		App.getInstance().addActivity(this);
		mTextViewEdit.setVisibility(View.GONE);
		ViewTreeObserver vto2 = rl.getViewTreeObserver();
		// rl has no height until layout is done, so the sizing waits for this callback and removes
		// itself so that it runs once. For example, a 1920 screen minus a 72 status bar minus a
		// 144 title bar gives a WebView 1704 high.
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				titleHeight = rl.getHeight();
				rl.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) web_shoppingMall
						.getLayoutParams();
				linearParams.height = ScreenUtils
						.getScreenHeight(FirstAcitivity.this)
						- ScreenUtils
								.getStatusHeight(FirstAcitivity.this)
						- titleHeight;
				linearParams.width = ScreenUtils
						.getScreenWidth(FirstAcitivity.this);
				web_shoppingMall.setLayoutParams(linearParams);
			}
		});
		// The field is assigned before layout happens, so the listener above can already use it.
		web_shoppingMall = (WebView) findViewById(R.id.web_activity);
		web_shoppingMall.getSettings().setJavaScriptEnabled(true);
		Intent intent = getIntent();
		if (intent != null) {
			indexUrl = intent.getStringExtra("url");// 获取传过来的消息
			mTextViewTitle.setText(intent.getStringExtra("title"));// 获取传过来的消息
			web_shoppingMall.loadUrl(indexUrl);
		}
		// This fixed title replaces any title taken from the intent above.
		mTextViewTitle.setText("活动");
		web_shoppingMall.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL here keeps navigation inside this WebView.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				homeUrl = url;
				super.onPageStarted(view, url, favicon);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

			}
		});
	}

	// When the current page's URL appears inside indexUrl, for example on the start page itself,
	// the activity closes. Otherwise it steps back through the WebView history, or closes if there
	// is none.
	private void back() {
		if (StringUtils.isNotNull(homeUrl) && indexUrl.contains(homeUrl)) {
			finish();
		} else {
			if (web_shoppingMall.canGoBack()) {
				web_shoppingMall.goBack();
			} else {
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			back();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always goes through back() and is consumed. Other keys return false without
		// reaching the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return false;
	}
}
