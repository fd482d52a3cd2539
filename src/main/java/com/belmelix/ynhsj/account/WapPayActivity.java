/*
 * Shows a payment page in a WebView by POSTing GBK-encoded form data from the launching intent to
 * Constatic.httpPay, with a progress bar that follows the load. The WebViewClient keeps every link
 * inside the view, cancels loading on SSL errors, and closes the screen through back() when a page
 * whose URL contains "myPageReturnUrl" starts. Leaving by the back key or the back_ll view first
 * asks for confirmation, and only the confirm button calls back(). back() sets result 1101 so the
 * calling screen can react to the payment screen closing.
 */
package com.belmelix.ynhsj.account;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.android.constants.Constatic;
import com.android.utils.AppUtils;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;

import java.io.UnsupportedEncodingException;

@SuppressLint("DefaultLocale")
public class WapPayActivity extends CommomActivity {

	private WebView mWappayWeb;
	private ProgressBar mLoadPb;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.activity_wap_pay);
		
		mTextViewTitle.setText(getResources().getString(R.string.pay));
		
		mLoadPb  = (ProgressBar) findViewById(R.id.pb_load);
		mWappayWeb = (WebView) findViewById(R.id.web_wap_pay);
		
		// 设置浏览器相关属性 
		initWebView();
		
		// The "postData" extra must be set, because getBytes is called on it with no null check.
		String data = getIntent().getStringExtra("postData");
		Log.i("TEST", "POST PARAM:" + data);
		try {
			// GBK here matches the default text encoding set in initWebView; if the encoding is
			// refused, only the stack trace is printed and nothing is loaded.
			mWappayWeb.postUrl(Constatic.httpPay, data.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs before postUrl in onCreate, so the settings and both clients already apply to the first
	 * load.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// 设置支持JavaScript 
		mWappayWeb.getSettings().setJavaScriptEnabled(true);
		mWappayWeb.getSettings().setDomStorageEnabled(true);
		// 设置允许从网络加载图片 
		mWappayWeb.getSettings().setBlockNetworkImage(false);
		mWappayWeb.getSettings().setDefaultTextEncodingName("GBK");
		mWappayWeb.requestFocus(View.FOCUS_DOWN);
		// LOAD_NO_CACHE makes each page come from the network, so a payment page is not served
		// from an earlier visit.
		mWappayWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	    
	    //拦截进度条  
		WebChromeClient webChromeClient = new WebChromeClient() {
	        @Override  
	        public void onProgressChanged(WebView view, int newProgress) {  
	            // At 100 the bar is hidden; any lower value shows it again if hidden and sets the
	            // value, so a redirect after a finished page brings the bar back.
	            if (newProgress == 100) {  
	            	mLoadPb.setVisibility(View.GONE);//加载完网页进度条消失  
	            } else {  
	                if (mLoadPb.getVisibility() == View.GONE)  
	                	mLoadPb.setVisibility(View.VISIBLE);//开始加载网页时显示进度条  
	                mLoadPb.setProgress(newProgress);//设置进度值  
	            }  
	            super.onProgressChanged(view, newProgress);  
	        }  
	  
	    };  
	    mWappayWeb.setWebChromeClient(webChromeClient); 
	    mWappayWeb.setWebViewClient(new WebViewClient() {
	    	@Override  
	        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {  
	            // cancel() aborts the load instead of proceeding past the certificate error.
	            handler.cancel();//SSL证书校验失败时停止加载  
	        };  
	  
	  
	        @Override  
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
	            super.onReceivedError(view, errorCode, description, failingUrl);  
	            String error = String.format("error code:%d, desc:%s, url:%s", errorCode, description, failingUrl);
	            Log.e("TEST", "error:" + error);
	            
	        } 
	        
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	Log.i("TEST", "new url:" + url);
	        	// Loading the URL here and returning true keeps navigation inside this WebView
	        	// rather than handing it to another app.
	        	view.loadUrl(url);

	        	return true;
	        }

	        @Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        	Log.i("TEST", "onPageStarted:" + url);
	        	// The return URL is caught on page start, so the screen closes before that page
	        	// renders, and super is skipped for it.
	        	if(url.contains("myPageReturnUrl")) {
	        		back();
	        	}else {
	        		super.onPageStarted(view, url, favicon);
	        	}
	        }

	        @Override
	        public void onPageFinished(WebView view, String url) {
	        	Log.i("TEST", "onPageFinished:" + url);
	            super.onPageFinished(view, url);
	        }

		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.back_ll:
				// The cancel listener is empty, so dismissing just keeps the payment page open;
				// only the confirm listener leaves.
				AppUtils.showDialog(this, R.string.confirm_exit, R.string.cancel_text, R.string.confirm_text, false, 0, new View.OnClickListener() {
					public void onClick(View v) {
					}
				}, new View.OnClickListener() {
					public void onClick(View v) {
						back();
					}
				});
				break;
		}
	}
	
	private void back() {
		// The caller reads 1101 as the sign that this screen was closed.
		setResult(1101);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key so the activity closes only through the dialog;
			// other keys return false without the superclass handling them.
			AppUtils.showDialog(this, R.string.confirm_exit, R.string.cancel_text, R.string.confirm_text, false, View.GONE, new View.OnClickListener() {
				public void onClick(View v) {
				}
			}, new View.OnClickListener() {
				public void onClick(View v) {
					back();
				}
			});
			return true;
		}
		return false;
	}
}
