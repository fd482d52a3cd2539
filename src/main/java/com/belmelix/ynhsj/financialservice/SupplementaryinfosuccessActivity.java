/*
 * Confirms a saved submission and closes the screens behind it. Whether the user leaves by the
 * title bar's back control or the hardware back key, back passes finishActivity to
 * AppUtils.choiceFinishActivity and then finishes this screen.
 */
package com.belmelix.ynhsj.financialservice;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.android.utils.AppUtils;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;

import java.util.ArrayList;
import java.util.List;

public class SupplementaryinfosuccessActivity extends CommomActivity {

	private List<Class<?>> finishActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.supplementaryinfosuccess);
		init();
	}

	private void init() {
		App.getInstance().addActivity(this);
		mTextViewEdit.setVisibility(View.GONE);
		mTextViewTitle.setText(getResources().getString(R.string.title_fillindata));
		// Lists the classes handed to choiceFinishActivity, including SupplementaryinfoActivity,
		// the form that opens this screen.
		finishActivity=new ArrayList<Class<?>>();
		finishActivity.add(FinancialservicenoauthdataActivity.class);
		finishActivity.add(SupplementaryinfoActivity.class);
	}

	private void back() {
		AppUtils.choiceFinishActivity(finishActivity);
		SupplementaryinfosuccessActivity.this.finish();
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
		case KeyEvent.KEYCODE_BACK:
			// Returning true without calling the superclass leaves the back key handled only by
			// back.
			back();
			return true;
		}
		return false;
	}
}
