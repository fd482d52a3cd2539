/*
 * Shows a fixed confirmation screen after a quote is submitted from QuoteinfoActivity. It sets its
 * layout and title, registers itself with App and hides the title bar's edit view.
 */
package com.belmelix.ynhsj.quote;

import android.os.Bundle;
import android.view.View;

import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;

public class QuotesuccessActivity extends CommomActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.quotesuccess);
		init();
	}

	private void init() {
		App.getInstance().addActivity(this);
		mTextViewTitle.setText(R.string.title_quotationsuccess);
		mTextViewEdit.setVisibility(View.GONE);
		
	}
}
