/*
 * Shows a static about page: after the shared base layout is set, the title bar is labelled and
 * its edit control hidden, and the text read from aboutus.txt is rendered as HTML into a single
 * text view.
 */
package com.belmelix.ynhsj.setting;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.android.utils.FileUtils;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;

/**
 * 关于我们界面
 * 
 */
public class AboutusActivity extends CommomActivity {
	// 关于我们信息
	private TextView txt_aboutus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.aboutus);
		init();
	}

	private void init() {
		App.getInstance().addActivity(this);
		txt_aboutus = (TextView) findViewById(R.id.txt_aboutus);

		mTextViewTitle.setText(R.string.title_aboutus);
		mTextViewEdit.setVisibility(View.GONE);

		// Html.fromHtml turns markup in the file into styled text, so tags in aboutus.txt format
		// the page instead of appearing as text.
		txt_aboutus.setText(Html.fromHtml(FileUtils.readTxtFile(
				AboutusActivity.this, "aboutus.txt")));
	}
}
