/*
 * Lets the user choose an account name, checks it locally, posts it with the session id, then asks
 * the server for the login state before closing. save validates the name and posts
 * /user/setUserName.do, and the reply reaches progressSuccess. A successful save calls checkLogin,
 * whose reply also reaches progressSuccess, sets App.staffId and finishes. The userName field
 * carries the entered name from save to that last step. In any successful reply, a session id that
 * differs from the stored one sends the user to login instead.
 */
package com.belmelix.ynhsj.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.utils.HttpUtils;
import com.android.utils.SharedpreferencesUtils;
import com.android.utils.ToastUtils;
import com.android.widget.ClearEditText;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class SetusernameActivity extends CommomActivity{

    private Button btn_save;
    private ClearEditText edtTxt_inputUserName;

    private String success,msg,userName,sessionId;//请求返回数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.setusername);
        init();
    }

    //初始化View并赋值
    private void init(){
        App.getInstance().addActivity(this);
        mTextViewTitle.setText(getResources().getString(R.string.title_setusername));
        mTextViewEdit.setVisibility(View.GONE);

        btn_save = (Button) findViewById(R.id.btn_save);
        edtTxt_inputUserName = (ClearEditText) findViewById(R.id.edtTxt_inputUserName);

        btn_save.setOnClickListener(this);

        initRequestHandler(this);
    }

    private void save(){
        // Rules are checked in order: not empty, at least 4 characters, and not an 11-character
        // name starting with 1. So "12345678901" is rejected and "1234" passes.
        if (edtTxt_inputUserName.getText().toString().equals(""))
            ToastUtils.showShort(R.string.tripnullusername_text);
        else if (edtTxt_inputUserName.getText().toString().length() < 4)
            ToastUtils.showShort(R.string.tripusernameerror1_text);
        else if (edtTxt_inputUserName.getText().toString().startsWith("1") && edtTxt_inputUserName.getText().toString().length() == 11)
            ToastUtils.showShort(R.string.tripaccounterror1_text);
        else{
            userName = edtTxt_inputUserName.getText().toString();

            RequestParams params = new RequestParams();
            params.put("SessionId", App.getInstance().sessionId);
            params.put("userName", userName);
            showProgress(R.string.progressgialog_content6);
            HttpUtils.post(this, "/user/setUserName.do",params, requestServerHandler);
        }
    }

    //重新检测登录接口
    private void checkLogin(){
        HttpUtils.stop(this, true);
        RequestParams params = new RequestParams();
        params.put("SessionId", App.getInstance().sessionId);
        HttpUtils.post(this, "/session/checkLogin.do", params, requestServerHandler);
    }

    @Override
    public void progressSuccess(String url, JSONObject jsonObject) {
        super.progressSuccess(url, jsonObject);
        success = jsonObject.optString("success");
        if (success.equals("true")) {
            sessionId = jsonObject.optString("SessionId");
            // This applies to replies of both requests. A changed session id is stored, the user
            // is marked logged out in memory and in preferences, and login opens.
            if (!sessionId.equals(App.getInstance().sessionId)){
                App.getInstance().sessionId = sessionId;
                App.getInstance().loginState = false;
                //保存登录状态
                SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "SessionId", App.getInstance().sessionId);
                SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "ISLOGINSUCCESS", App.getInstance().loginState);

                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
            }else{
                // With the same session and a successful name save, checkLogin follows; a
                // successful checkLogin reply with the same session takes no further step here.
                if (url.contains("/user/setUserName.do")){
                        ToastUtils.showShort(R.string.trip_setusernamesuccess);
                        checkLogin();
                    }
            }
        }else{
            if (url.contains("/user/setUserName.do")){
                msg = jsonObject.optString("msg");
                ToastUtils.showShort(msg);
            }else if (url.contains("/session/checkLogin.do")){
                // This branch runs only when success is not "true". If isLogin is true, the
                // server's staffId is used; otherwise the name entered in save is used. Both paths
                // finish, so SettingActivity's onResume shows the name.
                boolean isLogin = jsonObject.optBoolean("isLogin");
                if (isLogin) {
                    String staffId = jsonObject.optString("staffId");
                    App.getInstance().staffId = staffId;
                    finish();
                }else{
                    App.getInstance().staffId = userName;
                    finish();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_save:
                save();
                break;
        }
    }
}
