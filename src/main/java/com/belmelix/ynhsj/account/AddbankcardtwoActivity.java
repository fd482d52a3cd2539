/*
 * Runs the second step of binding or replacing a bank card. It shows the card number, bank and
 * reserved phone passed in the launching intent, requests an SMS code for that phone, and submits
 * the entered code for checking. Both requests are posted through HttpUtils with the shared
 * requestServerHandler, and replies come back to progressSuccess or progressFail, which pick the
 * action by matching the URL path. A 60-second TimeCount locks the code button while a code is
 * pending, and clearTimer unlocks it early when the code request fails. A changed session id or a
 * not-logged-in message sends the user to LoginActivity instead.
 */
package com.belmelix.ynhsj.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.utils.HttpUtils;
import com.android.utils.KeyBoardUtils;
import com.android.utils.SharedpreferencesUtils;
import com.android.utils.ToastUtils;
import com.android.widget.ClearEditText;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class AddbankcardtwoActivity extends CommomActivity {

    private Button btn_submit, btn_getIdentifyCode;
    private TextView txt_showBankcardNo, txt_showBankAccount, txt_showReservedNumber;
    private ClearEditText edtTxt_inputVerificationNum;
    /**
     * Created once in init, started on each code request, and cancelled by clearTimer and
     * onDestroy.
     */
    private TimeCount time;
    /**
     * reserverPhone starts as the intent value and is re-read from its TextView before each code
     * request; success, msg and sessionId hold fields of the latest reply.
     */
    private String bankNo, reserverPhone, openAccount, sessionId, verCode, msg, success;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.addbankcardtwo);
        init();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish callbacks, which would otherwise keep
        // writing to the button of a destroyed activity.
        time.cancel();
        super.onDestroy();
    }

    private void init() {
        App.getInstance().addActivity(this);
        mTextViewEdit.setVisibility(View.GONE);
        // The total is 60000 ms with a 1000 ms tick, so the button counts down from about 60
        // seconds, one step per second.
        time = new TimeCount(60000, 1000);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_getIdentifyCode = (Button) findViewById(R.id.btn_getIdentifyCode);
        txt_showBankcardNo = (TextView) findViewById(R.id.txt_showBankcardNo);
        txt_showBankAccount = (TextView) findViewById(R.id.txt_showBankAccount);
        txt_showReservedNumber = (TextView) findViewById(R.id.txt_showReservedNumber);
        edtTxt_inputVerificationNum = (ClearEditText) findViewById(R.id.edtTxt_inputVerificationNum);
        btn_submit.setOnClickListener(this);
        btn_getIdentifyCode.setOnClickListener(this);

        // bindBankCheck is the App flag that BankcardmanagementActivity refreshes from checkLogin,
        // so the title reads "replace" when a card is already bound.
        if (App.getInstance().bindBankCheck) {
            mTextViewTitle.setText(R.string.btn_replacebankcard);
        } else {
            mTextViewTitle.setText(R.string.btn_addbankcard);
        }
        Intent intent = getIntent();
        // Missing extras give null, which leaves the matching TextView empty.
        bankNo = intent.getStringExtra("bankcardno");
        reserverPhone = intent.getStringExtra("phone");
        openAccount = intent.getStringExtra("openaccount");
        txt_showBankcardNo.setText(bankNo);
        txt_showBankAccount.setText(openAccount);
        txt_showReservedNumber.setText(reserverPhone);
        initRequestHandler(this);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtils.showShort(R.string.getvailcodesuccess_text);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void progressSuccess(String url, JSONObject response) {
        super.progressSuccess(url, response);
        success = response.optString("success");
        // optString returns an empty string when the key is absent, so a reply without "success"
        // takes the failure branch.
        if (success.equals("true")) {
            sessionId = response.optString("SessionId");
            // A different SessionId in the reply means the session changed. The new id and a
            // cleared login flag are stored in App and saved under SETTING_Infos, and the login
            // screen opens without handling the requested action.
            if (!sessionId.equals(App.getInstance().sessionId)) {
                App.getInstance().sessionId = sessionId;
                App.getInstance().loginState = false;
                SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos",
                        "SessionId", App.getInstance().sessionId);
                SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos",
                        "ISLOGINSUCCESS", App.getInstance().loginState);
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
            } else {
                // Only the path part of the URL is matched, so each reply is routed by which of
                // the two endpoints it answers.
                if (url.contains("/bill/getReservePhoneCode.do")) {
                    mHandler.sendEmptyMessage(0);
                } else if (url.contains("/bill/checkReservePhoneCode.do")) {
                    Intent intent = new Intent();
                    intent.setClass(this, AddbankcardsuccessActivity.class);
                    startActivity(intent);
                    // Finishing removes this step from the back stack, so going back from the
                    // success screen does not return to code entry.
                    finish();
                }
            }
        } else {
            msg = response.optString("msg");
            // Not-logged-in is detected by comparing msg with the trip_notlogin string. Only the
            // login flag is cleared here, and the stored session id is kept.
            if (getString(R.string.trip_notlogin).equals(msg)) {
                App.getInstance().loginState = false;
                SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "ISLOGINSUCCESS",
                        App.getInstance().loginState);
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
            } else {
                ToastUtils.showShort(msg);
                // When the code request is rejected, the timer is cleared so the user can ask
                // again at once. A rejected verification leaves the countdown running.
                if (url.contains("/bill/getReservePhoneCode.do")) {
                    clearTimer();
                }
            }
        }
    }

    @Override
    public void progressFail(Context context, String url, Throwable t) {
        super.progressFail(context, url, t);
        // A network failure on the code request also unlocks the button and dismisses the progress
        // dialog.
        if (url.contains("/bill/getReservePhoneCode.do")) {
            clearTimer();
        }
    }

    private void getIdentifyCode() {
        // The countdown starts before the request is sent, so the button is locked while the reply
        // is pending.
        time.start();
        reserverPhone = txt_showReservedNumber.getText().toString();
        RequestParams params = new RequestParams();
        params.put("SessionId", App.getInstance().sessionId);
        params.put("bankNo", bankNo);
        params.put("reserverPhone", reserverPhone);
        showProgress(R.string.progressgialog_content5);
        HttpUtils.post(this, "/bill/getReservePhoneCode.do", params, requestServerHandler);
    }

    /**
     * Resets the countdown by hand. cancel stops the ticks, onTick(0) writes the zero-seconds
     * text, and onFinish then restores the recapture label and clickability and dismisses the
     * dialog. The isShowing check below finds the dialog already closed.
     */
    private void clearTimer() {
        time.cancel();
        time.onTick(0);
        time.onFinish();
        if (pd.isShowing()) {
            pd.dismiss();
        }
    }

    // 提交
    private void submit() {
        KeyBoardUtils.closeKeybord(edtTxt_inputVerificationNum, this);
        // Only an empty field is rejected; any other text, including spaces, is sent as the code.
        if (edtTxt_inputVerificationNum.getText().toString().equals("")) {
            Toast.makeText(AddbankcardtwoActivity.this, getText(R.string.tripnullpassword_text), Toast.LENGTH_SHORT).show();
        } else {
            verCode = edtTxt_inputVerificationNum.getText().toString();
            RequestParams params = new RequestParams();
            params.put("SessionId", App.getInstance().sessionId);
            params.put("verCode", verCode);
            // This sends the phone read at the last code request, or the intent value if no code
            // was requested.
            params.put("reserverPhone", reserverPhone);
            params.put("openAccount", openAccount);
            params.put("bankNo", bankNo);
            showProgress(R.string.progressgialog_content6);
            HttpUtils.post(this, "/bill/checkReservePhoneCode.do", params,
                    requestServerHandler);
        }
    }

    /**
     * Inner class so the callbacks can reach btn_getIdentifyCode and the activity's progress
     * dialog pd.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btn_getIdentifyCode.setText(getText(R.string.recaptureidentifycode_text));
            btn_getIdentifyCode.setClickable(true);
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            btn_getIdentifyCode.setClickable(false);
            // Integer division floors the remaining time. For example, 42999 ms gives "42",
            // followed by the seconds label, "后" and the recapture text.
            btn_getIdentifyCode.setText(new StringBuilder(String.valueOf(millisUntilFinished / 1000)).append(getString(R.string.seconds_text)).append("后").append(getText(R.string.recaptureidentifycode_text)).toString());
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_submit:
                submit();
                break;
            case R.id.btn_getIdentifyCode:
                getIdentifyCode();
                break;
            default:
                break;
        }
    }
}
