/*
 * Confirms a finished password change and offers two exits: the back bar and the back key send the
 * user to LoginActivity, while the home button only finishes this screen. Both exits set
 * isMyselfPageCheckLogin on App.
 */
package com.belmelix.ynhsj.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.login.LoginActivity;

/**
 * 密码修改成功界面
 * 
 */
public class EditloginpasswordSuccessActivity extends CommomActivity {
	private Button btn_goHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.editloginpasswordsuccess);
		init();
	}

	private void init() {
		App.getInstance().addActivity(this);
		mTextViewTitle.setText(R.string.title_editpassword);
		mTextViewEdit.setVisibility(View.GONE);
		btn_goHome = (Button) findViewById(R.id.btn_goHome);
		btn_goHome.setOnClickListener(this);
	}

	private void back() {
		// The flag is set on App before the login screen starts.
		App.getInstance().isMyselfPageCheckLogin = true;
		Intent intent = new Intent();
		intent.setClass(EditloginpasswordSuccessActivity.this,
				LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.back_ll:
			back();
			break;
		// 去首页
		case R.id.btn_goHome:
			// index is set to 0 and the flag is set, then this screen just finishes; it starts no
			// activity of its own.
			App.getInstance().index = 0;
			App.getInstance().isMyselfPageCheckLogin = true;
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and handled the same way as the back bar.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回
			back();
			return true;
		} else {
			return false;
		}
	}
}
