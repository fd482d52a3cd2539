/*
 * Tops up the user's wallet. The screen shows the balance from findBalance, checks the entered
 * amount, and posts recharge with a pay-way code taken from the radio group. The reply goes to
 * AppUtils.payForUnion when payWay is 3 or to WapPayActivity when it is 5. onActivityResult then
 * handles the payment outcome and the result screens, using codes 1101 and 1102 to refresh the
 * balance or to finish with result 1101. btn_recharge is made unclickable while a recharge is in
 * flight and is re-enabled on failure, on a session change, and on return from request code 10.
 */
package com.belmelix.ynhsj.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.KeyBoardUtils;
import com.android.utils.SharedpreferencesUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToastUtils;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 充值
 */

public class RechargeActivity extends CommomActivity implements RadioGroup.OnCheckedChangeListener {
    private TextView tv_available_balance, tv_payment_method;
    private Button btn_recharge;
    private EditText tv_amount;
    private RelativeLayout re_payment_method;
    private String sessionId;
    private String success;
    /**
     * Trade number from the union-pay recharge reply; it is passed to the result screens as
     * recharge_no.
     */
    private String tn;
    private String msg;
    private RadioGroup rg_pay;
    /**
     * Amount parsed at submit time and shown on the result screens.
     */
    private double success_amount;
    /**
     * 3 selects union pay and 5 selects the WapPayActivity flow; it is kept in step with the radio
     * group.
     */
    private int payWay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.recharge_layout);
        init();
    }

    private void getData() {
        showProgress(R.string.request_prompt);
        RequestParams params = new RequestParams();
        params.put("SessionId", App.getInstance().sessionId);
        HttpUtils.post(this, "/wallet/findBalance.do", params, requestServerHandler);
    }

    @Override
    public void progressSuccess(String url, JSONObject response) {
        super.progressSuccess(url, response);
        success = response.optString("success");
        if (success.equals("true")) {
            sessionId = response.optString("SessionId");
            // On a session change, the new id goes into App and only the login flag is saved; the
            // button is re-enabled before the login screen opens.
            if (!sessionId.equals(App.getInstance().sessionId)) {
                App.getInstance().sessionId = sessionId;
                App.getInstance().loginState = false;
                SharedpreferencesUtils.put(RechargeActivity.this,
                        "SETTING_Infos", "ISLOGINSUCCESS",
                        App.getInstance().loginState);
                btn_recharge.setClickable(true);
                Intent intent = new Intent();
                intent.setClass(RechargeActivity.this, LoginActivity.class);
                startActivity(intent);
            } else {
                if (url.contains("/wallet/findBalance.do")) {
                    DecimalFormat df = new DecimalFormat("0.00");
                    // A missing balance shows as 0.00; for example, 12.5 is shown as "12.50".
                    tv_available_balance.setText(df.format(response.optDouble("balance", 0)));
                } else if (url.contains("/wallet/recharge.do")) {
                    // payWay was set in doRecharge from the radio button checked when the request
                    // was sent.
                    if (payWay == 3) {
                        tn = response.optString("tn").trim();
                        AppUtils.payForUnion(this, tn, App.getInstance().unionPayMode,
                                btn_recharge);
                    } else if (payWay == 5) {
                        String params = response.optString("postData");
                        Intent intent = new Intent(this, WapPayActivity.class);
                        intent.putExtra("postData", params);
                        // WapPayActivity is opened with request code 1102. If it answers 1101,
                        // this screen finishes with result 1101.
                        startActivityForResult(intent, 1102);
                    }
                }
            }
        } else {
            // Any rejected reply re-enables the button, whichever request it answers.
            btn_recharge.setClickable(true);
            msg = response.optString("msg");
            // The not-logged-in message is matched against a literal here instead of the
            // trip_notlogin resource.
            if ("请先登录".equals(msg)) {
                App.getInstance().loginState = false;
                SharedpreferencesUtils.put(RechargeActivity.this, "SETTING_Infos",
                        "ISLOGINSUCCESS", App.getInstance().loginState);
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
            } else {
                ToastUtils.showShort(msg);
            }
        }
    }

    @Override
    public void progressFail(Context context, String url, Throwable th) {
        super.progressFail(context, url, th);
        // Only a failed recharge unlocks the button; a failed balance request leaves it as it is.
        if (url.contains("/wallet/recharge.do")) {
            btn_recharge.setClickable(true);
        }
    }

    private void init() {
        mTextViewEdit.setVisibility(View.GONE);
        mTextViewTitle.setText("充值");
        tv_available_balance = (TextView) findViewById(R.id.tv_available_balance);
        re_payment_method = (RelativeLayout) findViewById(R.id.re_payment_method);
        tv_amount = (EditText) findViewById(R.id.tv_amount);
        tv_payment_method = (TextView) findViewById(R.id.tv_payment_method);
        rg_pay = (RadioGroup) findViewById(R.id.rg_pay);
        btn_recharge = (Button) findViewById(R.id.btn_recharge);

        re_payment_method.setOnClickListener(this);
        btn_recharge.setOnClickListener(this);
        rg_pay.setOnCheckedChangeListener(this);
        // payWay defaults to union pay before the user touches the radio group.
        payWay = 3;

        initRequestHandler(this);

        // The balance is loaded once on create and again when a result screen answers 1101.
        getData();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_recharge:
                doRecharge();
            case R.id.back_ll:
                setResult(1101);
                break;

            case R.id.re_payment_method:
                // The payment-method row only shows a "not available" toast; the real choice is
                // made through rg_pay.
                ToastUtils.showShort("暂不可用！");
                break;
            default:
                break;
        }
    }

    private void doRecharge() {
        KeyBoardUtils.closeKeybord(tv_amount, this);
        String amountStr = tv_amount.getText().toString();
        if (StringUtils.isNull(amountStr)) {
            ToastUtils.showShort("请输入充值金额");
        } else if (Long.parseLong(amountStr) < 20 || Long.parseLong(amountStr) % 10 != 0) {
            ToastUtils.showShort(StringUtils.replaceString(getString(R.string.amount_trip),"提示：",""));
        } else {
            // Locking the button blocks repeat submissions until a reply, a failure or a payment
            // result unlocks it.
            btn_recharge.setClickable(false);
            success_amount = Double.parseDouble(amountStr);
            showProgress(R.string.request_prompt);
            RequestParams params = new RequestParams();
            params.put("SessionId", App.getInstance().sessionId);
            params.put("amount", amountStr);
            // The checked radio id decides payWay, and only the two known ids send a request.
            if (rg_pay.getCheckedRadioButtonId() == R.id.rb_yinlian) {
                payWay = 3;
                params.put("payway", payWay);
                HttpUtils.post(this, "/wallet/recharge.do", params, requestServerHandler);
            } else if (rg_pay.getCheckedRadioButtonId() == R.id.rb_xinlian) {
                payWay = 5;
                params.put("payway", payWay);
                HttpUtils.post(this, "/wallet/recharge.do", params, requestServerHandler);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Under request 1101 (result screens), answer 1101 reloads the balance to continue and
        // 1102 finishes with 1101. Under request 1102 (WapPayActivity), answer 1101 finishes with
        // 1101.
        if (1101 == requestCode && resultCode == 1101) {
            getData();
        } else if (1101 == requestCode && resultCode == 1102) {
            setResult(1101);
            finish();
        } else if (1102 == requestCode && resultCode == 1101) {
            setResult(1101);
            finish();
        } else if (requestCode == 10) {
            btn_recharge.setClickable(true);
            if (data == null) {
                return;
            }
            String msg = "";
            String str = data.getExtras().getString("pay_result");
            if (str.equalsIgnoreCase("success")) {
                msg = "支付成功！";
            } else if (str.equalsIgnoreCase("fail")) {
                msg = "支付失败！";
            } else if (str.equalsIgnoreCase("cancel")) {
                msg = "用户取消了支付";
            }
            if (msg.equals("支付成功！")) {
                showResult(RechargeSuccessActivity.class);
            } else if (msg.equals("支付失败！")) {
                showResult(RechargeFailActivity.class);
            }

        }
    }

    /** 充值结果界面，请求码 1101：成功界面答复 1101 继续充值，1102 完成 */
    private void showResult(Class<?> resultActivity) {
        Intent intent = new Intent(this, resultActivity);
        intent.putExtra("amount", success_amount);
        // The trading time is the device clock when the result screen opens, not a time from the
        // server.
        intent.putExtra("trading_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        intent.putExtra("recharge_no", tn);
        // The pay method shown is always the union label, because this method is reached only from
        // the request-code-10 result.
        intent.putExtra("pay_method", getString(R.string.union_text));
        startActivityForResult(intent, 1101);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_yinlian:
                payWay = 3;
                break;
            case R.id.rb_xinlian:
                payWay = 5;
                break;
        }
    }
}
