/*
 * Shows a web page in a WebView under the shared title bar, sized to fill the screen below that
 * bar. init builds the URL from Constatic.http plus the "url" extra. Its WebViewClient keeps every
 * link inside the same WebView and records the last started URL in homeUrl. back, reached from
 * both the title bar's back control and the hardware back key, uses homeUrl and indexUrl to choose
 * between stepping back through WebView history and finishing.
 */
package com.belmelix.ynhsj.financialservice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.android.constants.Constatic;
import com.android.utils.ScreenUtils;
import com.android.utils.StringUtils;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class LookprotocolAcitivity extends CommomActivity {

	private WebView web_shoppingMall;
	private String indexUrl; // 传过来的url
	private String homeUrl;
	private int titleHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.activity_webview);
		init();
	}

	private void init() {
		App.getInstance().addActivity(this);
		mTextViewEdit.setVisibility(View.GONE);

		// The listener is added before web_shoppingMall is looked up, but it fires on a later
		// layout pass, by which time the field is set.
		ViewTreeObserver vto = LookprotocolAcitivity.this.rl.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				titleHeight = rl.getHeight();
				// Removing itself makes the resize run only once, on the first layout.
				rl.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) web_shoppingMall
						.getLayoutParams();

				// The page gets the screen height minus the status bar and title bar; a 1920-pixel
				// screen with a 60-pixel status bar and a 120-pixel title bar gives 1740.
				linearParams.height = ScreenUtils.getScreenHeight(LookprotocolAcitivity.this)
						- ScreenUtils.getStatusHeight(LookprotocolAcitivity.this) - titleHeight;
				linearParams.width = ScreenUtils.getScreenWidth(LookprotocolAcitivity.this);
				web_shoppingMall.setLayoutParams(linearParams);
			}
		});
		web_shoppingMall = (WebView) findViewById(R.id.web_activity);
		WebSettings settings = web_shoppingMall.getSettings();
		settings.setJavaScriptEnabled(true);
		Intent intent = getIntent();
		if (intent != null) {
			indexUrl = intent.getStringExtra("url");
			mTextViewTitle.setText(intent.getStringExtra("title"));
			web_shoppingMall.loadUrl(Constatic.http + indexUrl);
		}
		// This is set after the intent's title, so this fixed text is what stays shown.
		mTextViewTitle.setText("授权确认书");
		web_shoppingMall.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation in this WebView, which
				// builds the history that back steps through.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Holds the URL of the most recent page start, including pages reached by goBack;
				// back compares it with the prefixed indexUrl.
				homeUrl = url;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}

	private void back() {
		// Finishes when the last started page is contained in the prefixed indexUrl. Otherwise it
		// steps back through WebView history and finishes only when none is left.
		if (StringUtils.isNotNull(homeUrl) && (Constatic.http + indexUrl).contains(homeUrl)) {
			LookprotocolAcitivity.this.finish();
		} else {
			if (web_shoppingMall.canGoBack()) {
				web_shoppingMall.goBack();
			} else {
				LookprotocolAcitivity.this.finish();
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
		switch (keyCode) {
		// Back is consumed here; other keys return false without reaching the superclass.
		case KeyEvent.KEYCODE_BACK:
			back();
			return true;
		}
		return false;
	}
}
