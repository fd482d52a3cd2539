/*
 * Walks the login area end to end through the app's own screens against the stub server. Each test
 * starts at the splash screen, passes the guide and the main menu, and reaches the login screen.
 * From there it registers, logs in by password or by SMS code, sets a first password, or resets a
 * forgotten one. next waits for a screen to start another after the server replies and then
 * follows it; fromStart chains these hops; getCode requests a code and types the one the stub
 * recorded. Outcomes are checked in the App's session fields and in the server's stored user
 * record.
 */
package com.belmelix.ynhsj.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.AppTestSupport;
import com.belmelix.ynhsj.MainmenuActivity;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.SplashscreenActivity;
import com.belmelix.ynhsj.authority.CreateDriverOneActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 登录区域的各项工作：从应用启动起，经由应用自己的界面，对着服务器替身 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends AppTestSupport {

	/** 等 from 启动下一个界面（服务器回复之后）并打开它 */
	static Activity next(Activity from) {
		// peek leaves the started intent in place for follow; the wait covers the asynchronous
		// server reply that triggers the start.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 10000);
		return follow(from);
	}

	/** 启动应用，经引导页到主界面，点“我的”：未登录，打开登录界面 */
	static LoginActivity fromStart() {
		// The splash leads to the guide, whose enter button opens the main menu; tapping the
		// profile tab while logged out opens the login screen, hence the cast.
		Activity guide = next(launch(SplashscreenActivity.class));
		guide.findViewById(R.id.enter).performClick();
		Activity main = follow(guide);
		main.findViewById(R.id.re_myself).performClick();
		return (LoginActivity) follow(main);
	}

	/** 点“获取验证码”，等服务器发出验证码，填进验证码框 */
	static String getCode(Activity a, String phone) {
		type(a, R.id.edtTxt_inputPhoneNum, phone);
		a.findViewById(R.id.btn_getIdentifyCode).performClick();
		// The success toast marks the server's reply, and only then does smsCode hold the code for
		// this phone.
		String sent = App.getInstance().getString(R.string.getvailcodesuccess_text);
		waitUntil(() -> sent.equals(latestToast()), 5000);
		type(a, R.id.edtTxt_inputVerificationNum, server.smsCode(phone));
		// Returned so callers can pass the code on, as the sign-up test in LoginRulesTest does.
		return server.smsCode(phone);
	}

	@Test
	public void newPhoneRegistersIsLoggedInAndReachesDriverCertification() throws Exception {
		LoginActivity login = fromStart();
		login.findViewById(R.id.btn_singin).performClick();
		VerifyphonenumActivity verify = (VerifyphonenumActivity) follow(login);
		// When opened from the sign-up button, the verify screen shows the user-agreement row;
		// from forgot password the row is GONE.
		assertEquals(View.VISIBLE, verify.findViewById(R.id.ll_userAgreement).getVisibility());
		getCode(verify, "13900005555");
		verify.findViewById(R.id.btn_next).performClick();
		SigninActivity signin = (SigninActivity) next(verify);
		type(signin, R.id.edtTxt_inputAccount, "wangshifu");
		type(signin, R.id.edtTxt_inputPassword, "abc123");
		type(signin, R.id.edtTxt_inputInvitationCode, "ZS01");
		signin.findViewById(R.id.btn_signin).performClick();
		// After sign-up the new account is already logged in and goes straight to driver
		// certification. Both the verify and sign-in screens finish, so back does not return to
		// them.
		Activity certify = next(signin);
		assertTrue(certify instanceof CreateDriverOneActivity);
		assertTrue(App.getInstance().loginState);
		assertEquals("wangshifu", App.getInstance().staffId);
		assertEquals("13900005555", App.getInstance().mobile);
		assertTrue("VerifyphonenumActivity closes behind the new account", verify.isFinishing());
		assertTrue(signin.isFinishing());
		// Reading the stored record proves that the phone, password and invitation code typed on
		// screen reached the server.
		JSONObject user = server.findUser("wangshifu");
		assertEquals("13900005555", user.getString("mobile"));
		assertEquals("abc123", user.getString("password"));
		assertEquals("ZS01", user.getString("invitationCode"));
	}

	@Test
	public void seededDriverLogsInByPassword() {
		LoginActivity login = fromStart();
		// The account field also accepts a phone number; the seeded driver with that number logs
		// in and the App takes its staff id and syscode.
		type(login, R.id.edtTxt_inputAccount, "13900001111");
		type(login, R.id.edtTxt_inputPassword, "123456");
		// Tapping show-password removes the password transformation, so the field shows plain
		// text.
		login.findViewById(R.id.ll_showPassword).performClick();
		assertFalse(((EditText) login.findViewById(R.id.edtTxt_inputPassword))
				.getTransformationMethod() instanceof PasswordTransformationMethod);
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(login::isFinishing, 5000);
		assertTrue(App.getInstance().loginState);
		assertEquals("zhangshifu", App.getInstance().staffId);
		assertEquals("D100001", App.getInstance().syscode);
		// The session id is also written to the SETTING_Infos preferences under SessionId.
		assertEquals(App.getInstance().sessionId, App.getInstance()
				.getSharedPreferences("SETTING_Infos", 0).getString("SessionId", null));
	}

	@Test
	public void seededDriverLogsInBySmsCode() {
		LoginActivity login = fromStart();
		login.findViewById(R.id.btn_verificationcodelogin).performClick();
		VerificationcodeloginActivity code = (VerificationcodeloginActivity) follow(login);
		getCode(code, "13900001111");
		// After a code is sent, the get-code button stays unclickable while it counts down.
		assertFalse(code.findViewById(R.id.btn_getIdentifyCode).isClickable());
		code.findViewById(R.id.btn_login).performClick();
		assertTrue(next(code) instanceof MainmenuActivity);
		assertTrue(App.getInstance().loginState);
		assertEquals("zhangshifu", App.getInstance().staffId);
	}

	@Test
	public void driverWithoutPasswordSetsOneAfterSmsCodeLogin() throws Exception {
		// Clears the seeded password and sets isNotSetPassWord to 1. SMS login then leads to the
		// set-password screen instead of the main menu.
		server.findUser("lishifu").put("password", "").put("isNotSetPassWord", 1);
		LoginActivity login = fromStart();
		login.findViewById(R.id.btn_verificationcodelogin).performClick();
		VerificationcodeloginActivity code = (VerificationcodeloginActivity) follow(login);
		getCode(code, "13900002222");
		code.findViewById(R.id.btn_login).performClick();
		SetloginpwdActivity set = (SetloginpwdActivity) next(code);
		type(set, R.id.edtTxt_inputPassword, "lee2024");
		type(set, R.id.edtTxt_inputConfirmPassword, "lee2024");
		set.findViewById(R.id.btn_submit).performClick();
		assertTrue(next(set) instanceof MainmenuActivity);
		assertTrue(App.getInstance().loginState);
		// Submitting stores the new password and sets the flag back to 0.
		assertEquals("lee2024", server.findUser("lishifu").getString("password"));
		assertEquals(0, server.findUser("lishifu").getInt("isNotSetPassWord"));
	}

	@Test
	public void forgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
		LoginActivity login = fromStart();
		login.findViewById(R.id.txt_forgetPassword).performClick();
		VerifyphonenumActivity verify = (VerifyphonenumActivity) follow(login);
		// From forgot password, the same verify screen hides the agreement row.
		assertEquals(View.GONE, verify.findViewById(R.id.ll_userAgreement).getVisibility());
		getCode(verify, "13900001111");
		verify.findViewById(R.id.btn_next).performClick();
		RepeatpasswordActivity reset = (RepeatpasswordActivity) next(verify);
		type(reset, R.id.edtTxt_inputNewPassword, "zhang888");
		type(reset, R.id.edtTxt_inputRepeatPassword, "zhang888");
		reset.findViewById(R.id.btn_submit).performClick();
		RepeatpasswordSuccessActivity done = (RepeatpasswordSuccessActivity) next(reset);
		// Back from the success screen opens the login screen, where the reset password logs in by
		// account name.
		done.findViewById(R.id.back_ll).performClick();
		LoginActivity again = (LoginActivity) follow(done);
		type(again, R.id.edtTxt_inputAccount, "zhangshifu");
		type(again, R.id.edtTxt_inputPassword, "zhang888");
		again.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> App.getInstance().loginState, 5000);
		assertEquals("zhang888", server.findUser("zhangshifu").getString("password"));
	}
}
