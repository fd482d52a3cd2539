/*
 * Offers one customer-service row; tapping it opens a dialog showing the service phone number, and
 * the dial choice places the call directly. onClick passes each click to the base class first,
 * then sends clicks on the row to customerService.
 */
package com.belmelix.ynhsj.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.android.utils.AppUtils;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;

/**
 * 联系我们界面
 * 
 */
public class ContactusActivity extends CommomActivity {
	// 联系我们
	private LinearLayout ll_customerService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.contactus);
		init();
	}

	private void init() {
		App.getInstance().addActivity(this);
		mTextViewTitle.setText(getResources().getString(R.string.contactus_text));
		mTextViewEdit.setVisibility(View.GONE);
		ll_customerService = (LinearLayout) findViewById(R.id.ll_customerService);
		// The activity itself is the listener, so taps on the row reach onClick below.
		ll_customerService.setOnClickListener(this);
	}

	private void customerService() {
		// The dialog text is the telephone label string followed directly by the number string.
		final String diaMsgstr = getString(R.string.customerservicetelephone_text)
				+ getString(R.string.customerservicetelephonenum_text);
		AppUtils.showDialog(
				ContactusActivity.this,
				diaMsgstr,
				R.string.cancel_text,
				R.string.dial_text,
				false,
				8,
				new View.OnClickListener() {
					// The cancel choice adds no behaviour of its own.
					@Override
					public void onClick(View v) {
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_CALL dials at once without another prompt and needs the
						// CALL_PHONE permission; en dash characters are removed so the tel: URI
						// holds only the number.
						Intent intent = new Intent(
								Intent.ACTION_CALL,
								Uri.parse("tel:"
										+ getString(R.string.customerservicetelephonenum_text)
												.replaceAll("–", "")));
						startActivity(intent);
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own clicks before the switch below runs.
		super.onClick(v);
		switch (v.getId()) {
		// 客服电话
		case R.id.ll_customerService:
			customerService();
			break;

		default:
			break;
		}
	}
}
