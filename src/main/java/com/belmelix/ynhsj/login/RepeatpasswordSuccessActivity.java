/*
 * Confirms that a password reset is finished; the title-bar back and the hardware back key both
 * call back(), which starts LoginActivity and closes this screen.
 */
package com.belmelix.ynhsj.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;

/**
 * 重复密码成功
 */
public class RepeatpasswordSuccessActivity extends CommomActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.repeatpasswordsuccess);
        init();
    }

    private void init() {
        App.getInstance().addActivity(this);
        mTextViewTitle.setText(R.string.title_resetpassword);
        mTextViewEdit.setVisibility(View.GONE);
    }

    private void back() {
        Intent intent = new Intent();
        intent.setClass(RepeatpasswordSuccessActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ll:
                back();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and replaced by back(); other keys return false without calling
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return false;
    }

}
