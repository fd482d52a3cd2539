/*
 * Signs a driver in with account and password. login() checks that both boxes are non-empty, then
 * posts them with App's current session id and deviceType to /session/loginDriver.do, and
 * progressSuccess handles the JSON reply. On success the reply's profile fields are copied into
 * the shared App instance, and the session id and login flag are saved under SETTING_Infos.
 * Tracking services are then started or stopped by isNeedTrack, a push alias service is started,
 * and the screen closes. onClick sends the other buttons to code login, phone verification or the
 * password visibility toggle, and both back paths set App index to 0 before finishing.
 */
package com.belmelix.ynhsj.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.constants.Constatic;
import com.android.utils.HttpUtils;
import com.android.utils.KeyBoardUtils;
import com.android.utils.SharedpreferencesUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToastUtils;
import com.android.widget.ClearEditText;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.jpush.SetjpushaliasService;
import com.belmelix.ynhsj.map.CheckservicerunningService;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 登录
 *
 */
public class LoginActivity extends CommomActivity {

    /**
     * Taken from the two input boxes only after login() passes its checks, and posted as the
     * username and password fields.
     */
    private String username, password;//登录名、密码
    private ClearEditText edtTxt_inputAccount;//输入账号
    private EditText edtTxt_inputPassword;//输入密码
    /**
     * btn_singin and txt_forgetPassword both open VerifyphonenumActivity; onClick tells them apart
     * with the buttonId extra.
     */
    private Button btn_singin, btn_login, btn_verificationcodelogin;
    private TextView txt_forgetPassword;//忘记密码
    /**
     * False means the password box masks its text; init() resets it to false and each tap on
     * ll_showPassword flips it.
     */
    private boolean isShowPassword;
    private ImageView imgView_showPassword;
    private LinearLayout ll_showPassword;

    /**
     * success is the reply's success field read as a string; msg is the server text shown as a
     * toast when success is not "true".
     */
    private String success, msg;
    private String syscode, opCompany, entityName;//syscode:公司代码;opCompany:公司名称;entityName:公司唯一标识
    private boolean isNeedTrack;//是否需要轨迹跟踪
    /**
     * Read with optInt, so a missing key becomes 0 before it is copied to App.
     */
    private int authticationFlagTotal, authticationFlagInfo, authticationFlagVehicle;//认证标识;
    private String staffId, mobile;//员工ID,员工手机号
    /**
     * Session id from a successful reply; it replaces App's id and is stored in preferences.
     */
    private String sessionId;//SessionId

    /**
     * Set to 1 in init() and posted as the deviceType field.
     */
    private int deviceType;//设备类型
    private String headImgUrl;//头像
    /**
     * These three flags are read with optBoolean, so a missing key gives false.
     */
    private boolean createdFlag;//是否设置支付密码
    private boolean bindBankCheck;//是否绑定银行卡
    private boolean isLimitStatus;//是否有消费限制权限

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init(), which looks up views in it.
        baseSetContentView(R.layout.login);
        init();
    }

    private void init() {
        App.getInstance().addActivity(this);
        mTextViewTitle.setText(getResources().getString(R.string.login));
        mTextViewEdit.setVisibility(View.GONE);
        isShowPassword = false;
        imgView_showPassword = (ImageView) findViewById(R.id.imgView_showPassword);
        edtTxt_inputAccount = (ClearEditText) findViewById(R.id.edtTxt_inputAccount);
        edtTxt_inputPassword = (EditText) findViewById(R.id.edtTxt_inputPassword);
        txt_forgetPassword = (TextView) findViewById(R.id.txt_forgetPassword);
        btn_singin = (Button) findViewById(R.id.btn_singin);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_verificationcodelogin = (Button) findViewById(R.id.btn_verificationcodelogin);
        ll_showPassword = (LinearLayout) findViewById(R.id.ll_showPassword);
        txt_forgetPassword.setOnClickListener(this);
        btn_singin.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_verificationcodelogin.setOnClickListener(this);
        ll_showPassword.setOnClickListener(this);
        deviceType = 1;
        // Runs once here so that requestServerHandler is ready before login() hands it to
        // HttpUtils.post.
        initRequestHandler(this);
    }

    private void login() {
        // The keyboard is closed even when a check below then fails.
        KeyBoardUtils.closeKeybord(edtTxt_inputAccount, LoginActivity.this);
        // Checks run in order, empty account first and then empty password, and a request is sent
        // only when both are non-empty; whitespace-only input counts as non-empty.
        if (edtTxt_inputAccount.getText().toString().equals("")) {
            Toast.makeText(LoginActivity.this, getText(R.string.tripnullaccount_text), Toast.LENGTH_SHORT).show();
        } else if (edtTxt_inputPassword.getText().toString().equals("")) {
            Toast.makeText(LoginActivity.this, getText(R.string.tripnullpassword_text), Toast.LENGTH_SHORT).show();
        } else {
            username = edtTxt_inputAccount.getText().toString();
            password = edtTxt_inputPassword.getText().toString();
            RequestParams params = new RequestParams();
            // Sends whatever session id App currently holds; a successful reply returns the id to
            // keep from now on.
            params.put("SessionId", App.getInstance().sessionId);
            params.put("username", username);
            params.put("password", password);
            params.put("deviceType", deviceType);
            showProgress(R.string.progressgialog_content2);
            HttpUtils.post(LoginActivity.this, "/session/loginDriver.do", params, requestServerHandler);
        }
    }

    @Override
    public void progressSuccess(String uri, JSONObject json) {
        // The base handler runs first, then the reply is parsed.
        super.progressSuccess(uri, json);
        success = json.optString("success");
        // Only the string "true" counts as success; optString also gives "true" for a JSON boolean
        // true, while a missing key gives an empty string and takes the failure branch.
        if (success.equals("true")) {
            // Every field is read with an opt method, so missing keys give "", false or 0 instead
            // of throwing; the values are then mirrored into App for other screens.
            syscode = json.optString("syscode");
            opCompany = json.optString("opCompany");
            entityName = json.optString("entityname");
            isNeedTrack = json.optBoolean("isNeedTrack");
            authticationFlagTotal = json.optInt("authticationFlagTotal");
            authticationFlagInfo = json.optInt("authticationFlagInfo");
            authticationFlagVehicle = json.optInt("authticationFlagVehicle");
            staffId = json.optString("staffId");//员工ID
            mobile = json.optString("mobile");//手机号
            sessionId = json.optString("SessionId");
            headImgUrl = json.optString("headImgUrl");//头像
            createdFlag = json.optBoolean("createdFlag");//是否设置支付密码
            bindBankCheck = json.optBoolean("bindBankCheck");//是否绑定银行卡
            isLimitStatus = json.optBoolean("isLimitStatus");//是否有消费限制权限
            App.getInstance().syscode = syscode;
            App.getInstance().opCompany = opCompany;
            App.getInstance().entityName = entityName;
            App.getInstance().isNeedTrack = isNeedTrack;
            App.getInstance().authticationFlagTotal = authticationFlagTotal;
            App.getInstance().authticationFlagInfo = authticationFlagInfo;
            App.getInstance().authticationFlagVehicle = authticationFlagVehicle;
            App.getInstance().staffId = staffId;
            App.getInstance().mobile = mobile;
            App.getInstance().headImgUrl = headImgUrl;
            App.getInstance().createdFlag = createdFlag;
            App.getInstance().bindBankCheck = bindBankCheck;
            App.getInstance().isLimitStatus = isLimitStatus;
            // loginState and sessionId are set last and then written to SETTING_Infos, so they are
            // stored as well as held in memory.
            App.getInstance().loginState = true;
            App.getInstance().sessionId = sessionId;
            SharedpreferencesUtils.put(App.getInstance(),
                    "SETTING_Infos", "SessionId", App.getInstance().sessionId);
            SharedpreferencesUtils.put(App.getInstance(),
                    "SETTING_Infos", "ISLOGINSUCCESS", App.getInstance().loginState);
            // Tracking starts only when the reply asks for it and StringUtils.isNull rejects
            // entityName. When tracking is off, the check service is stopped if its intent was
            // ever made, and mapUtil is stopped. If isNeedTrack is true but entityName is empty,
            // neither branch runs.
            if (isNeedTrack) {
                if (!StringUtils.isNull(App.getInstance().entityName)) {
                    // The intent is built once and kept in App, so that the same object can later
                    // be passed to stopService.
                    if (App.getInstance().checkService == null) {
                        App.getInstance().checkService = new Intent(App.getInstance(), CheckservicerunningService.class);//后台服务,循环判断服务是否正在运行
                    }
                    startService(App.getInstance().checkService);
                    // entityName is set before initTraceService and start, which run in that
                    // order.
                    App.getInstance().mapUtil.setEntityName(App.getInstance().entityName);
                    App.getInstance().mapUtil.initTraceService();
                    App.getInstance().mapUtil.start();
                }
            } else {
                if (App.getInstance().checkService != null) {
                    stopService(App.getInstance().checkService);
                }
                App.getInstance().mapUtil.stop();
            }
            Intent intent_setalias = new Intent();
            // The push alias joins syscode and staffId, with a TEST prefix in the uat environment.
            // For example, syscode "A1" and staffId "42" give "TESTA142" there and "A142"
            // elsewhere.
            if (Constatic.EVN.equals("uat")) {
                intent_setalias.putExtra("alias", "TEST" + syscode + staffId);
            } else {
                intent_setalias.putExtra("alias", syscode + staffId);
            }
            intent_setalias.setClass(LoginActivity.this, SetjpushaliasService.class);
            startService(intent_setalias);// 后台服务
            // Reports the sign-in to Umeng analytics under staffId.
            MobclickAgent.onProfileSignIn(staffId);
            // Sets the same index value that both back paths set before finishing.
            App.getInstance().index = 0;
            finish();
        } else {
            // On failure the login flag is cleared and saved, overwriting any true stored by an
            // earlier login.
            App.getInstance().loginState = false;
            SharedpreferencesUtils.put(App.getInstance(),
                    "SETTING_Infos", "ISLOGINSUCCESS", App.getInstance().loginState);
            msg = json.optString("msg");
            ToastUtils.showShort(msg);
        }
        // Sits outside the if, so startMyService runs whether the login succeeded or not.
        App.getInstance().startMyService();
    }

    @Override
    public void onClick(View v) {
        // One intent is built per click, but only the navigation cases use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            // The title-bar back behaves like the hardware back key in onKeyDown.
            case R.id.back_ll:
                App.getInstance().index = 0;
                finish();
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.btn_verificationcodelogin:
                intent.setClass(LoginActivity.this, VerificationcodeloginActivity.class);
                startActivity(intent);
                // This screen finishes after starting the next one, so it is not left beneath it.
                finish();
                break;
            case R.id.txt_forgetPassword://忘记密码
            case R.id.btn_singin://注册
                // Both cases open one screen, and the clicked view's id goes along as buttonId so
                // that the two can be told apart.
                intent.putExtra("buttonId", v.getId());
                intent.setClass(LoginActivity.this, VerifyphonenumActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.ll_showPassword://是否显示密码
                isShowPassword = !isShowPassword;
                // After the flip, false restores masked text input with the normal icon, and true
                // switches to a visible-password type with the selected icon.
                if (!isShowPassword) {
                    edtTxt_inputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imgView_showPassword.setBackgroundResource(R.drawable.showpassword_normal);
                } else {
                    edtTxt_inputPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    imgView_showPassword.setBackgroundResource(R.drawable.showpassword_selected);
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                edtTxt_inputPassword.setSelection(edtTxt_inputPassword.getText().length());
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets index 0, finishes and is consumed; other keys return false without
        // calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            App.getInstance().index = 0;
            finish();
            return true;
        }
        return false;
    }

}
