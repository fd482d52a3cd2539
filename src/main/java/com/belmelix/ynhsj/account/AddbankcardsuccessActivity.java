/*
 * Confirmation screen shown after a bank card is added or replaced, with its title and message
 * chosen by the global bindBankCheck flag. Leaving it by the back control or the back key passes
 * the card-management and add-card classes to AppUtils.choiceFinishActivity, then finishes this
 * screen.
 */
package com.belmelix.ynhsj.account;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.utils.AppUtils;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;

import java.util.ArrayList;
import java.util.List;

public class AddbankcardsuccessActivity extends CommomActivity {
	private TextView txt_showInfo;
	private List<Class<?>> finishActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.addbankcardsuccess);
		init();
	}

	private void init() {
		// 在容器中加入当前活动
		App.getInstance().addActivity(this);
		mTextViewEdit.setVisibility(View.GONE);
		mTextViewTitle.setText(App.getInstance().bindBankCheck ? R.string.btn_replacebankcard : R.string.btn_addbankcard);
		txt_showInfo = (TextView) findViewById(R.id.txt_showInfo);
		if (App.getInstance().bindBankCheck) {
			txt_showInfo.setText(R.string.hintreplacebankcardsuccess_text);
		} else {
			txt_showInfo.setText(R.string.hintaddbankcardsuccess_text);
		}
		// Classes handed to AppUtils.choiceFinishActivity in back(), so the exit also acts on the
		// management and add-card screens.
		finishActivity = new ArrayList<Class<?>>();
		finishActivity.add(BankcardmanagementActivity.class);
		finishActivity.add(AddbankcardoneActivity.class);
	}

	private void back() {
		AppUtils.choiceFinishActivity(finishActivity);
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_ll:
			back();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDownState = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			isKeyDownState = true;
		}
		return isKeyDownState;

	}
}
