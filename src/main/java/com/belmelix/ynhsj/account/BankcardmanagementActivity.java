/*
 * Shows the user's bound bank card, or an empty state, and opens the add or replace flow. Each
 * onResume posts checkLogin. When that reply says the user is logged in, the screen stores
 * authticationFlagInfo and bindBankCheck in App, switches between the ll_has and ll_not panels and
 * the button text, then requests getDriverBankInfo, whose reply fills in the masked name, id card,
 * card number and bank. Every other reply, including a checkLogin saying the user is not logged
 * in, goes through the shared success and session check. The button passes the name and idCard
 * from the last bank-info reply to AddbankcardoneActivity once AppUtils.checkWithdrawalsAuth
 * approves.
 */
package com.belmelix.ynhsj.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.utils.AppUtils;
import com.android.utils.HttpUtils;
import com.android.utils.SharedpreferencesUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToastUtils;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class BankcardmanagementActivity extends CommomActivity {

    private Button btn_addorreplace;
    /**
     * name and idCard stay null until getDriverBankInfo replies, and addOrReplace forwards exactly
     * these values.
     */
    private String success, msg, sessionId, name, idCard, openAccount, bankNo;
    private TextView txt_showBankAccount, txt_showBankcardNo, txt_showBankcardName, txt_showIDCard;
    /**
     * ll_has holds the card details and ll_not the no-card state; only one is shown at a time.
     */
    private LinearLayout ll_not, ll_has;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.bankcardmanagement);
        init();
    }

    private void init() {
        App.getInstance().addActivity(this);
        mTextViewEdit.setVisibility(View.GONE);
        mTextViewTitle.setText(R.string.bankcardmanagement_text);
        btn_addorreplace = (Button) findViewById(R.id.btn_addorreplace);
        txt_showBankAccount = (TextView) findViewById(R.id.txt_showBankAccount);
        txt_showBankcardNo = (TextView) findViewById(R.id.txt_showBankcardNo);
        txt_showBankcardName = (TextView) findViewById(R.id.txt_showBankcardName);
        txt_showIDCard = (TextView) findViewById(R.id.txt_showIDCard);

        ll_not = (LinearLayout) findViewById(R.id.ll_not);
        ll_has = (LinearLayout) findViewById(R.id.ll_has);

        btn_addorreplace.setOnClickListener(this);
        initRequestHandler(this);
    }

    /**
     * Called only after a logged-in checkLogin reply, so bank info is always read with freshly
     * updated App flags.
     */
    private void getData() {
        RequestParams params = new RequestParams();
        params.put("SessionId", App.getInstance().sessionId);
        showProgress(R.string.progressgialog_content1);
        HttpUtils.post(this, "/bill/getDriverBankInfo.do", params,
                requestServerHandler);
    }

    private void addOrReplace() {
        // The next step opens only when AppUtils.checkWithdrawalsAuth returns true for the current
        // name and idCard.
        if (AppUtils.checkWithdrawalsAuth(this, false, name, idCard)) {
            Intent intent = new Intent();
            intent.putExtra("name", name);
            intent.putExtra("idcard", idCard);
            intent.setClass(BankcardmanagementActivity.this, AddbankcardoneActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Checking login on every resume refreshes the panels after the user returns from the add-card
     * flow.
     */
    @Override
    public void onResume() {
        super.onResume();
        showProgress(R.string.requesting);
        RequestParams params = new RequestParams();
        params.put("SessionId", App.getInstance().sessionId);
        HttpUtils.post(this, "/session/checkLogin.do", params,
                requestServerHandler);
    }

    @Override
    public void progressSuccess(String url, JSONObject response) {
        super.progressSuccess(url, response);
        // optBoolean gives false when isLogin is missing. A checkLogin reply that is not logged in
        // therefore skips this block and is handled by the generic success check below.
        if (url.contains("/session/checkLogin.do")) {
            boolean isLogin = response.optBoolean("isLogin");
            if (isLogin) {
                int authticationFlagInfo = response.optInt("authticationFlagInfo");
                boolean bindBankCheck = response.optBoolean("bindBankCheck");
                App.getInstance().authticationFlagInfo = authticationFlagInfo;
                App.getInstance().bindBankCheck = bindBankCheck;
                // In the bound case the button's visibility is left as it is and only its text
                // becomes "replace"; in the unbound case it is also made visible.
                if (App.getInstance().bindBankCheck) {
                    if (ll_not.getVisibility() == View.VISIBLE) {
                        ll_not.setVisibility(View.GONE);
                    }
                    if (ll_has.getVisibility() == View.GONE) {
                        ll_has.setVisibility(View.VISIBLE);
                    }
                    btn_addorreplace.setText(R.string.btn_replacebankcard);
                } else {
                    if (ll_not.getVisibility() == View.GONE) {
                        ll_not.setVisibility(View.VISIBLE);
                    }
                    if (ll_has.getVisibility() == View.VISIBLE) {
                        ll_has.setVisibility(View.GONE);
                    }
                    btn_addorreplace.setText(R.string.btn_addbankcard);
                    btn_addorreplace.setVisibility(View.VISIBLE);
                }
                getData();
                // The return keeps a logged-in checkLogin reply out of the generic handling below.
                return;
            }
        }
        success = response.optString("success");
        if (success.equals("true")) {
            sessionId = response.optString("SessionId");
            if (!sessionId.equals(App.getInstance().sessionId)) {
                App.getInstance().sessionId = sessionId;
                App.getInstance().loginState = false;
                SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos",
                        "SessionId", App.getInstance().sessionId);
                SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos",
                        "ISLOGINSUCCESS", App.getInstance().loginState);
                Intent intent = new Intent();
                intent.setClass(BankcardmanagementActivity.this, LoginActivity.class);
                startActivity(intent);
            } else {
                if (url.contains("/bill/getDriverBankInfo.do")) {
                    // name and idCard are always taken from result, while bankNo and openAccount
                    // are read and shown only when the App flag says a card is bound.
                    JSONObject jsonObject = response.optJSONObject("result");
                    name = jsonObject.optString("name");
                    idCard = jsonObject.optString("idCard");
                    if (App.getInstance().bindBankCheck) {
                        bankNo = jsonObject.optString("bankNo");
                        openAccount = jsonObject.optString("openAccount");
                        txt_showBankAccount.setText(StringUtils.isCheckNullStringObj(openAccount));
                        txt_showBankcardNo.setText(StringUtils.formatBankcardShowStarString(StringUtils.isCheckNullStringObj(bankNo)));
                        txt_showBankcardName.setText(StringUtils.formatShowStarString(name, 1, name.length()));
                        // For an 18-character id card, the arguments passed are 6 and 16, so the
                        // first six and last two characters sit outside that range.
                        txt_showIDCard.setText(StringUtils.formatShowStarString(idCard, 6, idCard.length() - 2));
                    }
                }
            }
        } else {
            msg = response.optString("msg");
            // A not-logged-in reply clears and saves only the login flag, then opens the login
            // screen; any other message is shown as a toast.
            if (getString(R.string.trip_notlogin).equals(msg)) {
                App.getInstance().loginState = false;
                SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "ISLOGINSUCCESS",
                        App.getInstance().loginState);
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
            } else {
                ToastUtils.showShort(msg);
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_addorreplace:
                addOrReplace();
                break;
            default:
                break;
        }
    }
}
