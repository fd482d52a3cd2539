/*
 * Checks the input rules of the login, SMS-code, verify-phone, sign-up, reset and set-password
 * screens, and the server refusals they show to the user. refused taps a button and expects a
 * local toast with no screen started, so the check must happen before any request. serverSays taps
 * a button and waits for the stub server's message to appear as the toast. Fields are filled one
 * at a time, so each step moves the failure to the next field, which pins down the order in which
 * every screen validates.
 */
package com.belmelix.ynhsj.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.AppTestSupport;
import com.belmelix.ynhsj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 登录、注册、重置密码所依据的规则：各界面的输入检查，服务器拒绝时的提示 */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest extends AppTestSupport {

	/** 点 button，应提示 message 且没有发出请求 */
	private static void refused(Activity a, int button, int message) {
		a.findViewById(button).performClick();
		assertEquals(App.getInstance().getString(message), latestToast());
		// No started screen shows that the tap stopped at the local check.
		assertNull(shadowOf(a).peekNextStartedActivity());
	}

	/** 点 button，等服务器的 msg 出现在提示里 */
	private static void serverSays(Activity a, int button, String msg) {
		a.findViewById(button).performClick();
		// Only waits for the toast; callers assert any further effect themselves.
		waitUntil(() -> msg.equals(latestToast()), 5000);
	}

	private static Activity verify(int buttonId) {
		// The buttonId extra tells the verify screen which flow opened it (sign-up or forgot
		// password). The flow changes the agreement row and which phone numbers the server
		// accepts.
		return launch(new Intent(RuntimeEnvironment.getApplication(), VerifyphonenumActivity.class)
				.putExtra("buttonId", buttonId));
	}

	@Test
	public void loginAndVerifyScreensCheckAccountPhoneCodeAndAgreement() {
		LoginActivity login = launch(LoginActivity.class);
		// An empty account is reported before the password, so the account must be typed to reach
		// the password check.
		refused(login, R.id.btn_login, R.string.tripnullaccount_text);
		type(login, R.id.edtTxt_inputAccount, "zhangshifu");
		refused(login, R.id.btn_login, R.string.tripnullpassword_text);

		Activity code = launch(VerificationcodeloginActivity.class);
		refused(code, R.id.btn_getIdentifyCode, R.string.tripnullphonenum_text);
		// A ten-digit number and an eleven-digit number starting with 2 both get the phone-number
		// error.
		type(code, R.id.edtTxt_inputPhoneNum, "1390000111");
		refused(code, R.id.btn_getIdentifyCode, R.string.tripphonenumerror_text);
		type(code, R.id.edtTxt_inputPhoneNum, "23900001111");
		refused(code, R.id.btn_getIdentifyCode, R.string.tripphonenumerror_text);
		// On this screen, logging in without a code reports the null-password message.
		refused(code, R.id.btn_login, R.string.tripnullpassword_text);
		// No code was recorded for the number, which confirms the refusals never reached the
		// server.
		assertNull(server.smsCode("23900001111"));

		Activity register = verify(R.id.btn_singin);
		type(register, R.id.edtTxt_inputPhoneNum, "13900005555");
		refused(register, R.id.btn_next, R.string.tripnullverificationnum_text);
		type(register, R.id.edtTxt_inputVerificationNum, "123456");
		// The click unchecks the agreement box, so the next step is refused with the protocol
		// message even with phone and code filled.
		register.findViewById(R.id.chk_userAgreement).performClick();
		refused(register, R.id.btn_next, R.string.tripnotplatformprotocol_text);
		register.findViewById(R.id.txt_lookPlatformProtocol).performClick();
		Activity protocol = follow(register);
		// The protocol screen must show real text, more than 100 characters of it.
		assertTrue(((TextView) protocol.findViewById(R.id.txt_platformPeotocol)).getText().length() > 100);
	}

	@Test
	public void registerResetAndSetPasswordCheckAccountAndPasswords() {
		Activity signin = launch(SigninActivity.class);
		refused(signin, R.id.btn_signin, R.string.tripnullaccount_text);
		type(signin, R.id.edtTxt_inputAccount, "abc");
		refused(signin, R.id.btn_signin, R.string.tripnullpassword_text);
		type(signin, R.id.edtTxt_inputPassword, "abc123");
		// The account format is checked only after the password is filled: abc is refused, and so
		// is an 11-digit number, with a different message.
		refused(signin, R.id.btn_signin, R.string.tripaccounterror_text);
		type(signin, R.id.edtTxt_inputAccount, "13912345678");
		refused(signin, R.id.btn_signin, R.string.tripaccounterror1_text);
		type(signin, R.id.edtTxt_inputAccount, "wangshifu");
		// abc123 passes, while five characters, an inner space or Chinese characters each fail
		// with the same password message.
		for (String bad : new String[] { "abc12", "abc 123", "司机abc123" }) {
			type(signin, R.id.edtTxt_inputPassword, bad);
			refused(signin, R.id.btn_signin, R.string.trippassworderror_text);
		}
		type(signin, R.id.edtTxt_inputPassword, "abc123");
		// A one-letter invitation code is refused; the field may be left empty, as the last test
		// signs up without it.
		type(signin, R.id.edtTxt_inputInvitationCode, "Z");
		refused(signin, R.id.btn_signin, R.string.tripinvitationcodeerror_text);

		Activity reset = launch(RepeatpasswordActivity.class);
		// Both fields are checked for empty first, then the new password's format (abc12, five
		// characters, fails), and only then whether the two fields match.
		refused(reset, R.id.btn_submit, R.string.tripnullnewpassword_text);
		type(reset, R.id.edtTxt_inputNewPassword, "abc12");
		refused(reset, R.id.btn_submit, R.string.tripnullrepeatpassword_text);
		type(reset, R.id.edtTxt_inputRepeatPassword, "abc12");
		refused(reset, R.id.btn_submit, R.string.tripnewpassworderror_text);
		type(reset, R.id.edtTxt_inputNewPassword, "abc123");
		refused(reset, R.id.btn_submit, R.string.triprepeatpassworderror_text);

		Activity set = launch(SetloginpwdActivity.class);
		refused(set, R.id.btn_submit, R.string.tripnullpassword_text);
		// Here the format of "abc 12" is checked only after both fields are filled; abc123 against
		// "abc 12" then fails the match.
		type(set, R.id.edtTxt_inputPassword, "abc 12");
		refused(set, R.id.btn_submit, R.string.tripnullconfirmpassword_text);
		type(set, R.id.edtTxt_inputConfirmPassword, "abc 12");
		refused(set, R.id.btn_submit, R.string.trippassworderror_text);
		type(set, R.id.edtTxt_inputPassword, "abc123");
		refused(set, R.id.btn_submit, R.string.triprepeatpassworderror_text);
	}

	@Test
	public void wrongPasswordCodeSignatureOrPhoneGetsTheServersMessage() {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.edtTxt_inputAccount, "zhangshifu");
		type(login, R.id.edtTxt_inputPassword, "654321");
		// A wrong password shows the server's message and leaves the user logged out on the login
		// screen.
		serverSays(login, R.id.btn_login, "账号或密码错误");
		assertFalse(App.getInstance().loginState);
		assertFalse(login.isFinishing());

		// 签名用的密钥不是服务器的：不发验证码，倒计时复位
		Activity code = launch(VerificationcodeloginActivity.class);
		Button getCode = code.findViewById(R.id.btn_getIdentifyCode);
		// A key other than the server's makes the request signature fail. No code is sent, and the
		// button becomes clickable again with its original label.
		App.getInstance().appSignKey = "0000";
		type(code, R.id.edtTxt_inputPhoneNum, "13900001111");
		serverSays(code, R.id.btn_getIdentifyCode, "签名错误");
		assertNull(server.smsCode("13900001111"));
		assertTrue(getCode.isClickable());
		assertEquals(App.getInstance().getString(R.string.identifycode_text), getCode.getText().toString());

		// Restoring the server's key lets the following requests pass the signature check.
		App.getInstance().appSignKey = server.appSignKey();
		type(code, R.id.edtTxt_inputPhoneNum, "13900009999");
		serverSays(code, R.id.btn_getIdentifyCode, "该手机号尚未注册");
		type(code, R.id.edtTxt_inputPhoneNum, "13900001111");
		LoginJobsTest.getCode(code, "13900001111");
		// Seven digits do not match the sent code, so the server rejects the login.
		type(code, R.id.edtTxt_inputVerificationNum, "1234567");
		serverSays(code, R.id.btn_login, "验证码错误");
		assertFalse(App.getInstance().loginState);

		Activity register = verify(R.id.btn_singin);
		// The phone check depends on the flow: sign-up refuses a registered number, and forgot
		// password refuses an unregistered one.
		type(register, R.id.edtTxt_inputPhoneNum, "13900002222");
		serverSays(register, R.id.btn_getIdentifyCode, "该手机号已注册");
		Activity forgot = verify(R.id.txt_forgetPassword);
		type(forgot, R.id.edtTxt_inputPhoneNum, "13900009999");
		serverSays(forgot, R.id.btn_getIdentifyCode, "该手机号尚未注册");

		// 账户名已被使用：注册不成，验证码仍可再用
		String valicode = LoginJobsTest.getCode(register, "13900005555");
		// The code is requested on the sign-up flow and handed to the sign-in screen through the
		// regeditMobile and valicode extras.
		Activity signin = launch(new Intent(RuntimeEnvironment.getApplication(), SigninActivity.class)
				.putExtra("regeditMobile", "13900005555").putExtra("valicode", valicode));
		type(signin, R.id.edtTxt_inputAccount, "lishifu");
		type(signin, R.id.edtTxt_inputPassword, "abc123");
		// The taken name is refused, then a free name signs up with the same code, so a failed
		// sign-up leaves the code usable.
		serverSays(signin, R.id.btn_signin, "该账户名已被使用");
		type(signin, R.id.edtTxt_inputAccount, "wangshifu");
		signin.findViewById(R.id.btn_signin).performClick();
		waitUntil(() -> App.getInstance().loginState, 5000);
	}
}
