/*
 * Reuses the WebView screen: open sets the title and loads the address from the pageAddress extra,
 * and back always returns RESULT_OK before finishing.
 */
package com.belmelix.ynhsj.financialservice;

import com.android.h5.H5WebviewActivity;
import com.belmelix.ynhsj.R;

/**
 * 网运通授权协议签署页：在 WebView 里打开 pageAddress，签署过程中的页面都在本界面打开。离开签署页时返回
 * RESULT_OK，由 FinancialserviceauthdataActivity 重新查询签署状态。
 */
public class OpenwytprotocolActivity extends H5WebviewActivity {

	@Override
	protected void open() {
		mTextViewTitle.setText(R.string.title_signagreement);
		web_activity.loadUrl(getIntent().getStringExtra("pageAddress"));
	}

	@Override
	protected void back() {
		setResult(RESULT_OK);
		finish();
	}
}
