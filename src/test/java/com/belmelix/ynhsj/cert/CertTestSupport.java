package com.belmelix.ynhsj.cert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.MainmenuActivity;
import com.belmelix.ynhsj.PictureTestSupport;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** 认证区的测试：按账户登录、我的页面 */
abstract class CertTestSupport extends PictureTestSupport {

	/** 在登录界面以 account / 123456 登录 */
	static void login(String account) {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.edtTxt_inputAccount, account);
		type(login, R.id.edtTxt_inputPassword, "123456");
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> App.getInstance().loginState, 5000);
	}

	private static ActivityController<MainmenuActivity> mainmenu;

	/**
	 * 主界面切到第四个标签“我的”，等登录检查的回复画好页面（先等找货页的刷新：它在 onResume、广告图到后 1 秒时取消主界面上进行中的请求）
	 */
	static MainmenuActivity myPage() {
		mainmenu = Robolectric.buildActivity(MainmenuActivity.class).setup();
		MainmenuActivity main = mainmenu.get();
		idle(1600);
		main.findViewById(R.id.re_myself).performClick();
		waitUntil(() -> main.findViewById(R.id.tv_phone) != null
				&& text(main, R.id.tv_phone).equals(App.getInstance().mobile), 5000);
		return main;
	}

	/** 从打开过的界面回到主界面：它暂停后恢复，我的页面重新检查登录；等 labelId 显示 text */
	static void backTo(MainmenuActivity main, int labelId, String text) {
		mainmenu.pause().resume();
		waitUntil(() -> text(main, labelId).equals(text), 5000);
	}

	/** 等 from 收到回复后启动的下一个界面，打开它 */
	static Activity followReply(Activity from) {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 5000);
		return follow(from);
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 等有 id 这个按钮的对话框出现（进度框之后），点它 */
	static void clickInDialog(int id) {
		waitUntil(() -> dialogView(id) != null, 5000);
		dialogView(id).performClick();
	}

	/** 最近显示着的对话框里 id 的控件，没有则 null */
	static View dialogView(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? null : dialog.getWindow().getDecorView().findViewById(id);
	}
}
