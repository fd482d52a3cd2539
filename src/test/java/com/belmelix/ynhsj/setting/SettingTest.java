/*
 * Covers the settings screens. The settings page shows the version, the masked phone and the
 * account name, and opens sub-screens for account name, phone change, password change, about,
 * contact and cache clearing; logout clears the login state. Validation tests walk tables of
 * inputs, each row naming the toast it must cause, either as a string-resource name starting with
 * "trip" and resolved by string(), or as a literal server message. controller.pause().resume()
 * re-runs the settings page's resume so it shows values a sub-screen changed.
 */
package com.belmelix.ynhsj.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.android.constants.Constants;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.AppTestSupport;
import com.belmelix.ynhsj.MainmenuActivity;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.jpush.SetjpushaliasService;
import com.belmelix.ynhsj.login.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** 设置：账户名、换绑手机、修改登录密码、关于我们、联系我们、清除缓存、退出登录 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest extends AppTestSupport {

	/** 点 screen 上的 id，等到 toast 为 expected */
	static void clickForToast(Activity screen, int id, String expected) {
		// Resetting first keeps a toast with the same text from an earlier case from satisfying
		// the wait at once.
		ShadowToast.reset();
		screen.findViewById(id).performClick();
		waitUntil(() -> expected.equals(latestToast()), 5000);
	}

	@Test
	public void settingsFromMyPageThenLogoutLocksTabs() {
		loginAsDriver();
		MainmenuActivity main = launch(MainmenuActivity.class);
		main.findViewById(R.id.re_myself).performClick();
		// A short idle lets the tab switch take effect before the settings icon on the My page is
		// tapped.
		idle(200);
		main.findViewById(R.id.img_set).performClick();
		Activity setting = follow(main);
		assertEquals("当前版本 1.0.0", text(setting, R.id.txt_showVersion));
		// The phone is masked to its first three and last four digits.
		assertEquals("139****1111", text(setting, R.id.txt_showPhoneNum));
		assertEquals("zhangshifu", text(setting, R.id.txt_showAccountName));

		setting.findViewById(R.id.btn_loginout).performClick();
		waitUntil(setting::isFinishing, 5000);
		assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		assertFalse(App.getInstance().loginState);
		// The default of true makes the check fail unless logout really stored false.
		assertFalse(App.getInstance().getSharedPreferences("SETTING_Infos", 0).getBoolean("ISLOGINSUCCESS", true));
		assertEquals(0, App.getInstance().tripCarCount);
		String alias = null;
		// Drains every started service; if the alias service was started more than once, the last
		// alias wins.
		for (Intent s; (s = shadowOf(App.getInstance()).getNextStartedService()) != null;) {
			if (s.getComponent().getClassName().equals(SetjpushaliasService.class.getName())) {
				alias = s.getStringExtra("alias");
			}
		}
		// Logout must send the push service an empty alias.
		assertEquals("", alias);
		// 加锁的标签又打开登录
		main.findViewById(R.id.re_order_list).performClick();
		// After logout the order tab, which needs login, starts the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void accountNameIsSetAndShown() throws Exception {
		// This user has a mobile but no staffId, so the page shows the set-name hint and the name
		// is clickable.
		server.addUser(new JSONObject().put("mobile", "13900003333").put("password", "123456"));
		App.getInstance().sessionId = server.loginSession("13900003333");
		App.getInstance().loginState = true;
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity setting = controller.get();
		assertEquals(setting.getString(R.string.hintsetusername_text), text(setting, R.id.txt_showAccountName));
		setting.findViewById(R.id.txt_showAccountName).performClick();
		Activity name = follow(setting);
		type(name, R.id.edtTxt_inputUserName, "wangshifu");
		clickForToast(name, R.id.btn_save, name.getString(R.string.trip_setusernamesuccess));
		waitUntil(name::isFinishing, 5000);
		assertEquals("wangshifu", server.findUser("13900003333").getString("staffId"));
		// Once the name screen finishes, resuming the settings page must reload and show the new
		// name.
		controller.pause().resume();
		assertEquals("wangshifu", text(setting, R.id.txt_showAccountName));
		// Once a name is set it can no longer be edited.
		assertFalse(setting.findViewById(R.id.txt_showAccountName).isEnabled());
	}

	@Test
	public void accountNameChecks() throws Exception {
		loginAsDriver();
		// Clearing the local staffId lets the screen accept input while the server still has a
		// name for this driver.
		App.getInstance().staffId = "";
		Activity name = launch(SetusernameActivity.class);
		// Cases: empty, a name too short, and a mobile-like number, each refused locally.
		String[][] cases = { { "", "tripnullusername_text" }, { "abc", "tripusernameerror1_text" },
				{ "13912345678", "tripaccounterror1_text" } };
		for (String[] c : cases) {
			type(name, R.id.edtTxt_inputUserName, c[0]);
			clickForToast(name, R.id.btn_save, string(c[1]));
		}
		// 服务器：名字已被占用；本人已有名字
		type(name, R.id.edtTxt_inputUserName, "lishifu");
		// The server refuses because this driver already has a name; clearing it on the server
		// then lets the next save reach the taken-name check.
		clickForToast(name, R.id.btn_save, "账户名已设置，不能修改");
		server.findUser("zhangshifu").put("staffId", "");
		clickForToast(name, R.id.btn_save, "该账户名已被使用");
		assertFalse(name.isFinishing());
	}

	@Test
	public void phoneNumberIsChangedWithSmsCode() throws Exception {
		loginAsDriver();
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity setting = controller.get();
		setting.findViewById(R.id.ll_boundPhoneNum).performClick();
		Activity phone = follow(setting);
		type(phone, R.id.edtTxt_inputNewPhoneNum, "13911112222");
		// The success toast is awaited so the code has been issued before it is read back from the
		// server.
		clickForToast(phone, R.id.btn_getIdentifyCode, phone.getString(R.string.getvailcodesuccess_text));
		type(phone, R.id.edtTxt_inputVerificationNum, server.smsCode("13911112222"));
		phone.findViewById(R.id.btn_submit).performClick();
		waitUntil(phone::isFinishing, 5000);
		assertEquals(EditphonenumSuccessActivity.class.getName(),
				shadowOf(phone).getNextStartedActivity().getComponent().getClassName());
		// The record found under the new number must be the one with id 1.
		assertEquals(1, server.findUser("13911112222").getInt("id"));
		controller.pause().resume();
		assertEquals("139****2222", text(setting, R.id.txt_showPhoneNum));
	}

	@Test
	public void phoneNumberChecks() {
		loginAsDriver();
		Activity phone = launch(EditphonenumActivity.class);
		Button getCode = (Button) phone.findViewById(R.id.btn_getIdentifyCode);
		// Cases: empty number, a 7-digit number, a number not starting with 1, a missing code, and
		// a wrong code that only the server rejects.
		String[][] cases = { { "", "", "tripnullnewphonenum_text" }, { "1391111", "", "tripnewphonenumerror_text" },
				{ "23911112222", "", "tripnewphonenumerror_text" }, { "13911112222", "", "tripnullverificationnum_text" },
				{ "13911112222", "123", "验证码错误" } };
		for (String[] c : cases) {
			type(phone, R.id.edtTxt_inputNewPhoneNum, c[0]);
			type(phone, R.id.edtTxt_inputVerificationNum, c[1]);
			clickForToast(phone, R.id.btn_submit, c[2].startsWith("trip") ? string(c[2]) : c[2]);
		}
		// 号码已被别人使用：服务器拒发验证码，倒计时复位
		type(phone, R.id.edtTxt_inputNewPhoneNum, "13900002222");
		clickForToast(phone, R.id.btn_getIdentifyCode, "该手机号已被使用");
		// After the server refuses to send a code, the button shows its initial text again and
		// stays clickable, so no countdown is running.
		assertEquals(phone.getString(R.string.identifycode_text), getCode.getText().toString());
		assertTrue(getCode.isClickable());
		assertFalse(phone.isFinishing());
	}

	@Test
	public void loginPasswordIsChanged() throws Exception {
		loginAsDriver();
		SettingActivity setting = launch(SettingActivity.class);
		setting.findViewById(R.id.ll_loginPawssord).performClick();
		// The settings page finishes as soon as it opens the password screen.
		assertTrue(setting.isFinishing());
		Activity password = follow(setting);
		type(password, R.id.edtTxt_inputOldPassword, "123456");
		type(password, R.id.edtTxt_inputNewPassword, "654321");
		type(password, R.id.edtTxt_inputConfirmPassword, "654321");
		password.findViewById(R.id.btn_submit).performClick();
		waitUntil(password::isFinishing, 5000);
		assertEquals("654321", server.findUser("zhangshifu").getString("password"));
		Activity done = follow(password);
		// Index 3 is set before tapping so the reset to 0 by the go-home button can be seen.
		App.getInstance().index = 3;
		done.findViewById(R.id.btn_goHome).performClick();
		assertTrue(done.isFinishing());
		assertEquals(0, App.getInstance().index);
		assertTrue(App.getInstance().isMyselfPageCheckLogin);
	}

	@Test
	public void loginPasswordChecks() {
		loginAsDriver();
		Activity password = launch(EditloginpasswordActivity.class);
		// Cases: each field empty in turn, a 5-character old password, a 5-character new one, a
		// new one with a space or with Chinese characters, a mismatched confirmation, and a wrong
		// old password that passes local checks and is refused by the server.
		String[][] cases = { { "", "654321", "654321", "tripnulloldpassword_text" },
				{ "123456", "", "654321", "tripnullnewpassword_text" },
				{ "123456", "654321", "", "tripnullconfirmpassword_text" },
				{ "12345", "654321", "654321", "tripoldpassworderror_text" },
				{ "123456", "65432", "65432", "tripnewpassworderror_text" },
				{ "123456", "6543 21", "6543 21", "tripnewpassworderror_text" },
				{ "123456", "654321密码", "654321密码", "tripnewpassworderror_text" },
				{ "123456", "654321", "654322", "triprepeatpassworderror_text" },
				{ "1234567", "654321", "654321", "原密码错误" } };
		for (String[] c : cases) {
			type(password, R.id.edtTxt_inputOldPassword, c[0]);
			type(password, R.id.edtTxt_inputNewPassword, c[1]);
			type(password, R.id.edtTxt_inputConfirmPassword, c[2]);
			clickForToast(password, R.id.btn_submit, c[3].startsWith("trip") ? string(c[3]) : c[3]);
		}
		assertFalse(password.isFinishing());
	}

	@Test
	public void aboutAndContact() {
		// About and contact need no login.
		SettingActivity setting = launch(SettingActivity.class);
		setting.findViewById(R.id.ll_aboutus).performClick();
		assertTrue(text(follow(setting), R.id.txt_aboutus).contains("面向货车司机的货运服务平台"));

		// With permission granted, confirming the service dialog places the call directly.
		shadowOf(App.getInstance()).grantPermissions(Manifest.permission.CALL_PHONE);
		setting.findViewById(R.id.ll_contactUs).performClick();
		Activity contact = follow(setting);
		contact.findViewById(R.id.ll_customerService).performClick();
		assertEquals("客服电话：400–000–0000", text(ShadowDialog.getLatestDialog(), R.id.tv_content));
		clickDialog(R.id.alertdialog_id_ok);
		Intent call = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Only the digits are dialled: "400–000–0000" becomes "4000000000".
		assertEquals("tel:4000000000", call.getDataString());
	}

	@Test
	public void clearCacheDeletesImagesAndUpdates() throws Exception {
		File image = new File(Constants.SDCARDPATH + "com.belmelix.ynhsj/image/head.jpg");
		File apk = new File(Constants.SDCARDPATH + "com.belmelix.ynhsj/updateapk/YLTSJ.apk");
		// createNewFile returns false for an existing file, so the assertion also proves both
		// files start out fresh.
		for (File f : new File[] { image, apk }) {
			f.getParentFile().mkdirs();
			assertTrue(f.createNewFile());
		}
		SettingActivity setting = launch(SettingActivity.class);
		setting.findViewById(R.id.ll_cleanCache).performClick();
		assertEquals(setting.getString(R.string.tripscleancache_text),
				text(ShadowDialog.getLatestDialog(), R.id.tv_content));
		clickDialog(R.id.alertdialog_id_ok);
		// Checked right after the confirm with no wait, so deleting happens synchronously on
		// confirm.
		assertFalse(image.exists());
		assertFalse(apk.exists());
		assertEquals(setting.getString(R.string.tripscleancachesuccess_text), latestToast());
	}

	static String string(String name) {
		App app = App.getInstance();
		// getIdentifier returns 0 for an unknown name and getString(0) then throws, so a
		// misspelled name in a case table fails the test.
		return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
	}
}
