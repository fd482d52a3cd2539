/*
 * Handles the last step of resetting a forgotten password. The phone number and code arrive as
 * intent extras; submit() checks the two password boxes and posts them with those extras and App's
 * session id to /session/forgetPwd.do. progressSuccess then stores a changed session id in App and
 * SETTING_Infos and replaces this screen with the success screen, or toasts the server message on
 * failure. Both back paths start LoginActivity and close this screen.
 */
package com.belmelix.ynhsj.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.KeyBoardUtils;
import com.android.utils.SharedpreferencesUtils;
import com.android.utils.ToastUtils;
import com.android.widget.ClearEditText;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 重复密码
 */
public class RepeatpasswordActivity extends CommomActivity {

    private ClearEditText edtTxt_inputNewPassword, edtTxt_inputRepeatPassword;
    /**
     * pwd and confirmPwd are read only after every check passes, so they are equal when posted.
     */
    private String pwd, confirmPwd, success, msg;
    private Button btn_submit;
    private String sessionId;//SessionId
    /**
     * regeditMobile and valicode are read only from the launching intent in init(), and they stay
     * null if those extras are absent.
     */
    private String regeditMobile;//注册手机号码
    private String valicode;//验证码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.repeatpassword);
        init();
    }

    private void init() {
        App.getInstance().addActivity(this);
        mTextViewTitle.setText(R.string.title_resetpassword);
        mTextViewEdit.setVisibility(View.GONE);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        edtTxt_inputNewPassword = (ClearEditText) findViewById(R.id.edtTxt_inputNewPassword);
        edtTxt_inputRepeatPassword = (ClearEditText) findViewById(R.id.edtTxt_inputRepeatPassword);
        btn_submit.setOnClickListener(this);
        initRequestHandler(this);
        Intent intent = getIntent();
        regeditMobile = intent.getStringExtra("regeditMobile");
        valicode = intent.getStringExtra("valicode");
    }

    /**
     * Used by both the title-bar back and the back key. It starts a new LoginActivity and then
     * finishes this screen.
     */
    private void back() {
        Intent intent = new Intent();
        intent.setClass(RepeatpasswordActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void submit() {
        KeyBoardUtils.closeKeybord(edtTxt_inputNewPassword, RepeatpasswordActivity.this);
        // Checks run in order and stop at the first failure: new password empty, repeat empty, new
        // password shorter than 6 characters or rejected by AppUtils.isContainChineseAndSpace,
        // then the two boxes differ. For example, "abc12" fails the length check, while "abc123"
        // and "abc124" pass it but fail the match.
        if (edtTxt_inputNewPassword.getText().toString().equals("")) {
            ToastUtils.showShort(R.string.tripnullnewpassword_text);
        } else if (edtTxt_inputRepeatPassword.getText().toString().equals("")) {
            ToastUtils.showShort(R.string.tripnullrepeatpassword_text);
        } else if (edtTxt_inputNewPassword.getText().toString().length() < 6 || AppUtils.isContainChineseAndSpace(edtTxt_inputNewPassword.getText().toString())) {
            ToastUtils.showShort(R.string.tripnewpassworderror_text);
        } else if (!edtTxt_inputNewPassword.getText().toString().equals(edtTxt_inputRepeatPassword.getText().toString())) {
            Toast.makeText(RepeatpasswordActivity.this, getText(R.string.triprepeatpassworderror_text), Toast.LENGTH_SHORT).show();
        } else {
            pwd = edtTxt_inputNewPassword.getText().toString();
            confirmPwd = edtTxt_inputRepeatPassword.getText().toString();
            RequestParams params = new RequestParams();
            params.put("SessionId", App.getInstance().sessionId);
            params.put("regeditMobile", regeditMobile);
            params.put("pwd", pwd);
            params.put("confirmPwd", confirmPwd);
            params.put("valicode", valicode);
            // status is always sent as 1 by this screen.
            params.put("status", 1);
            showProgress(R.string.progressgialog_content6);
            HttpUtils.post(RepeatpasswordActivity.this, "/session/forgetPwd.do", params, requestServerHandler);
        }
    }

    @Override
    public void progressSuccess(String uri, JSONObject json) {
        super.progressSuccess(uri, json);
        success = json.optString("success");
        if (success.equals("true")) {
            sessionId = json.optString("SessionId");
            // The session id is replaced and saved only when the reply's id differs from the one
            // App holds.
            if (!sessionId.equals(App.getInstance().sessionId)) {
                App.getInstance().sessionId = sessionId;
                SharedpreferencesUtils.put(App.getInstance(),
                        "SETTING_Infos", "SessionId", App.getInstance().sessionId);
            }
            Intent intent = new Intent();
            intent.setClass(RepeatpasswordActivity.this, RepeatpasswordSuccessActivity.class);
            startActivity(intent);
            // The form finishes after opening the success screen, whose back leads to
            // LoginActivity.
            finish();
        } else {
            msg = json.optString("msg");
            ToastUtils.showShort(msg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ll:
                back();
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and handled by back(); other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return false;
    }

}
