/*
 * Tests the launch sequence and the main screen's tabs. The splash screen checks network, version
 * and login, copies the address database and then starts either the guide or the main screen.
 * Tests set App fields or network state before launch to pick the path, then check App fields,
 * saved settings, started services and dialogs. Locked tabs open login until a driver is logged
 * in, App.index picks the tab shown on resume, and the back key needs two presses within two
 * seconds to exit.
 */
package com.belmelix.ynhsj.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.constants.Constatic;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.AppTestSupport;
import com.belmelix.ynhsj.FindgoodsFragment;
import com.belmelix.ynhsj.GuidescreenActivity;
import com.belmelix.ynhsj.MainmenuActivity;
import com.belmelix.ynhsj.MyselfFragment;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.SplashscreenActivity;
import com.belmelix.ynhsj.TasklistFragment;
import com.belmelix.ynhsj.jpush.SetjpushaliasService;
import com.belmelix.ynhsj.login.LoginActivity;
import com.belmelix.ynhsj.map.CheckservicerunningService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 启动（版本检查、登录检查、地址库、引导页）与主界面的四个标签 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestSupport {

	static SharedPreferences settings() {
		// The preferences file that the launch code writes its session, login flag and version
		// into.
		return App.getInstance().getSharedPreferences("SETTING_Infos", Context.MODE_PRIVATE);
	}

	/** 启动界面，等到它打开下一个界面，返回那个界面的 intent */
	static Intent startApp() {
		SplashscreenActivity splash = launch(SplashscreenActivity.class);
		// The splash screen finishes itself after starting the next screen; that started intent is
		// what the tests inspect.
		waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000);
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null when there is no dialog, it is hidden, or it has no tv_content, so tests
		// can compare directly with the expected text.
		TextView text = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.tv_content);
		return text == null ? null : text.getText().toString();
	}

	@Test
	public void firstRunLoggedOutGoesThroughGuideToFindGoods() {
		App app = App.getInstance();
		Intent next = startApp();
		assertEquals(GuidescreenActivity.class.getName(), next.getComponent().getClassName());
		// 版本检查发来的新会话已存下；登录检查答未登录
		assertFalse(app.sessionId.isEmpty());
		assertEquals(app.sessionId, settings().getString("SessionId", null));
		assertEquals("1.0.0", app.newVersion);
		assertEquals(server.appSignKey(), app.appSignKey);
		assertFalse(app.loginState);
		assertFalse(settings().getBoolean("ISLOGINSUCCESS", true));
		assertEquals("请先登录", latestToast());
		// 地址库从 assets 复制到 files 并读入 App
		assertTrue(new File(app.pathDB).exists());
		// The province list is read from the copied database, and city_map and couny_map are keyed
		// by region codes such as "53" and "5301".
		assertEquals(31, app.province_list.size());
		assertEquals("昆明市", app.city_map.get("53").get(0).getCity_name());
		assertFalse(app.couny_map.get("5301").isEmpty());

		Activity guide = launch(next);
		guide.findViewById(R.id.enter).performClick();
		// The version is saved only when the guide is entered, so a later launch can skip the
		// guide.
		assertEquals("1.0.0", settings().getString("VERSIONNUM", null));
		MainmenuActivity main = (MainmenuActivity) follow(guide);
		assertTrue(shown(main) instanceof FindgoodsFragment);
		assertTrue(main.findViewById(R.id.ib_findgood).isSelected());
	}

	@Test
	public void laterLaunchLoggedInGoesToMainWithLoginFields() {
		App app = App.getInstance();
		// Setting versionNum to the server's 1.0.0 skips the guide, and a logged-in session makes
		// the splash screen go straight to main.
		app.versionNum = "1.0.0";
		app.sessionId = server.loginSession("zhangshifu");
		Intent next = startApp();
		assertEquals(MainmenuActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("home", next.getStringExtra("TAG"));
		assertTrue(app.loginState);
		assertTrue(settings().getBoolean("ISLOGINSUCCESS", false));
		assertEquals("13900001111", app.mobile);
		assertEquals("driver_13900001111", app.entityName);
		assertEquals(1, app.authticationFlagVehicle);
		assertTrue(app.bindBankCheck);
		// 轨迹服务与推送别名
		List<String> started = new ArrayList<>();
		// Drains the queue of started services, appending the alias extra where one exists so the
		// push-alias entry can be matched.
		for (Intent s; (s = shadowOf(app).getNextStartedService()) != null;) {
			started.add(s.getComponent().getClassName()
					+ (s.hasExtra("alias") ? " " + s.getStringExtra("alias") : ""));
		}
		assertTrue(started.toString(), started.contains(CheckservicerunningService.class.getName()));
		assertTrue(started.toString(), started.contains(SetjpushaliasService.class.getName() + " D100001zhangshifu"));
	}

	@Test
	public void noNetworkOrFailedReplyShowsDialogAndConfirmCloses() {
		ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, the dialog appears before any request, which is why sessionId is
		// still "".
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashscreenActivity splash = launch(SplashscreenActivity.class);
		assertEquals(splash.getString(R.string.network_notavailable), dialogText());
		clickDialog(R.id.alertdialog_id_ok);
		assertTrue(splash.isFinishing());
		assertEquals("", App.getInstance().sessionId); // 没有发请求

		// 有网络，服务器答 404
		shadowOf(cm).setActiveNetworkInfo(online);
		// Appending a path makes the version request reach a URL the stub server answers with 404.
		Constatic.http += "/gone";
		SplashscreenActivity again = launch(SplashscreenActivity.class);
		waitUntil(() -> again.getString(R.string.netorserver_error).equals(dialogText()), 10000);
		clickDialog(R.id.alertdialog_id_ok);
		assertTrue(again.isFinishing());
		// A failed reply must lead nowhere once the dialog is confirmed.
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void lockedTabsOpenLoginUntilLoggedIn() {
		ActivityController<MainmenuActivity> controller = Robolectric.buildActivity(MainmenuActivity.class).setup();
		MainmenuActivity main = controller.get();
		// Each locked tab opens login and leaves find-goods selected.
		for (int tab : new int[] { R.id.re_task_list, R.id.re_order_list, R.id.re_myself }) {
			main.findViewById(tab).performClick();
			assertEquals(LoginActivity.class.getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			assertTrue(main.findViewById(R.id.ib_findgood).isSelected());
		}
		// After the my tab, the last one tried, App.index reads 3 even though login blocked the
		// switch.
		assertEquals(3, App.getInstance().index);

		loginAsDriver();
		// A full stop and restart cycle lets the screen pick up the new logged-in state before the
		// tabs are tried again.
		controller.pause().stop().restart().start().resume();
		main.findViewById(R.id.re_task_list).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		idle(100);
		assertTrue(shown(main) instanceof TasklistFragment);
		assertTrue(main.findViewById(R.id.ib_task_list).isSelected());
		assertFalse(main.findViewById(R.id.ib_findgood).isSelected());
		main.findViewById(R.id.re_myself).performClick();
		idle(100);
		assertTrue(shown(main) instanceof MyselfFragment);

		// 回到界面时显示 App.index 指的标签
		App.getInstance().index = 0;
		controller.pause().resume();
		idle(100);
		assertTrue(shown(main) instanceof FindgoodsFragment);
		assertTrue(main.findViewById(R.id.ib_findgood).isSelected());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		MainmenuActivity main = launch(MainmenuActivity.class);
		// A non-zero index lets the reset to 0 on exit be seen.
		App.getInstance().index = 2;
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals(main.getString(R.string.trips_exitapp), latestToast());
		// Waiting past two seconds makes the next press count as a first press again, so it does
		// not exit.
		idle(2100);
		main.dispatchKeyEvent(back);
		assertFalse(main.isFinishing());
		// This press falls within two seconds of the previous one, so the screen finishes.
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
		assertEquals(0, App.getInstance().index);
	}

	static Object shown(MainmenuActivity main) {
		// The tab fragment currently attached to the container, used to tell which tab is showing.
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}
}
