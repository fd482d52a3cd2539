/*
 * Sets a login password for the current session and then opens the main menu. submit() checks the
 * two boxes and posts them with App's session id to /user/setLoginPassword.do. progressSuccess
 * stores a changed session id, marks the login state true in App and SETTING_Infos, sets index 0
 * and starts MainmenuActivity. The title-bar back is hidden, so apart from submitting, the only
 * way out is the back key, which opens an exit dialog.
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
import com.belmelix.ynhsj.MainmenuActivity;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 设置登陆密码
 */
public class SetloginpwdActivity extends CommomActivity {
    /**
     * Both values are read only after every check passes, so they are equal when posted.
     */
    private String password, passwordAffirm;
    private ClearEditText edtTxt_inputPassword, edtTxt_inputConfirmPassword;
    private Button btn_submit;
    private String success, msg;
    private String sessionId;//SessionId

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.setloginpwd);
        init();
    }

    private void init() {
        App.getInstance().addActivity(this);
        mTextViewTitle.setText(R.string.title_setloginpwd);
        // Hiding back_ll removes the title-bar back, and onClick has no case for it either.
        back_ll.setVisibility(View.GONE);
        mTextViewEdit.setVisibility(View.GONE);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        edtTxt_inputPassword = (ClearEditText) findViewById(R.id.edtTxt_inputPassword);
        edtTxt_inputConfirmPassword = (ClearEditText) findViewById(R.id.edtTxt_inputConfirmPassword);
        btn_submit.setOnClickListener(this);
        initRequestHandler(this);
    }

    private void submit() {
        KeyBoardUtils.closeKeybord(edtTxt_inputPassword, SetloginpwdActivity.this);
        // Checks run in order and stop at the first failure: password empty, confirmation empty,
        // password shorter than 6 characters or rejected by AppUtils.isContainChineseAndSpace,
        // then the two differ. For example, "12345" fails the length check.
        if (edtTxt_inputPassword.getText().toString().equals("")) {
            ToastUtils.showShort(R.string.tripnullpassword_text);
        } else if (edtTxt_inputConfirmPassword.getText().toString().equals("")) {
            ToastUtils.showShort(R.string.tripnullconfirmpassword_text);
        } else if (edtTxt_inputPassword.getText().toString().length() < 6 || AppUtils.isContainChineseAndSpace(edtTxt_inputPassword.getText().toString())) {
            ToastUtils.showShort(R.string.trippassworderror_text);
        } else if (!edtTxt_inputPassword.getText().toString().equals(edtTxt_inputConfirmPassword.getText().toString())) {
            Toast.makeText(SetloginpwdActivity.this, getText(R.string.triprepeatpassworderror_text), Toast.LENGTH_SHORT).show();
        } else {
            password = edtTxt_inputPassword.getText().toString();
            passwordAffirm = edtTxt_inputConfirmPassword.getText().toString();
            RequestParams params = new RequestParams();
            params.put("SessionId", App.getInstance().sessionId);
            params.put("password", password);
            params.put("passwordAffirm", passwordAffirm);
            showProgress(R.string.progressgialog_content6);
            HttpUtils.post(SetloginpwdActivity.this, "/user/setLoginPassword.do", params, requestServerHandler);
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
            // The login flag is set true and saved only after the server accepts the password;
            // then the main menu opens with index 0.
            App.getInstance().loginState = true;
            SharedpreferencesUtils.put(App.getInstance(),
                    "SETTING_Infos", "ISLOGINSUCCESS", App.getInstance().loginState);
            Intent intent = new Intent();
            App.getInstance().index = 0;
            intent.setClass(SetloginpwdActivity.this, MainmenuActivity.class);
            startActivity(intent);
            finish();
        } else {
            msg = json.optString("msg");
            ToastUtils.showShort(msg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key opens a dialog instead of leaving. One of its listeners does nothing,
            // which keeps this screen open, and the other calls App.exit().
            AppUtils.showDialog(SetloginpwdActivity.this, R.string.tripexitapp_text, R.string.cancel_text, R.string.confirm_text, Boolean.valueOf(true), View.GONE, new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    App.getInstance().exit();
                }
            });
            // The key is consumed whichever choice is made later in the dialog; other keys return
            // false.
            return true;
        }
        return false;
    }

}
