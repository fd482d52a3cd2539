/*
 * Shared base for Robolectric tests that drive the app against a StubServer running in the same
 * JVM. Before each test the server is started once and reset, and every Constatic URL is rewritten
 * onto the server's base URL with its path kept, so the app's requests reach the stub. The paused
 * main looper runs only when told to. idle and waitUntil advance it in 10 ms steps while real time
 * passes, so network threads can deliver replies. The launch and follow helpers turn started
 * intents into running screens, and the login, type, text and dialog helpers act like a user.
 */
package com.belmelix.ynhsj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.constants.Constatic;
import com.belmelix.ynhsj.login.LoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import zrc.widget.ZrcListView;

/**
 * 测试的共同部分：进程内的后台服务器替身（每个测试前回到种子数据），应用的服务器地址指向它；
 * 在暂停的主循环上等待；打开界面、跟随下一个被启动的界面、最近的 Toast。
 */
public abstract class AppTestSupport {

	/**
	 * Each loop advances both the simulated clock and a real sleep by this amount, so the two
	 * kinds of time move at the same rate.
	 */
	private static final long STEP_MILLIS = 10;

	/** 本测试 JVM（Robolectric 沙箱）里唯一的服务器替身，端口任意 */
	protected static StubServer server;

	/** App 已由 Robolectric 创建并从 interfaceurl.xml 读了地址：把它们换到替身上，路径不变 */
	@Before
	public void useStubServer() {
		// server is static, so it is created and started only for the first test in the JVM and
		// reused afterwards; reset restores the seed data every time.
		if (server == null) {
			server = new StubServer(0);
			server.start();
		}
		server.reset();
		// The rewrite can safely repeat: a URL already on the stub keeps its path and gets the
		// same base again.
		Constatic.http = onStub(Constatic.http);
		Constatic.httpPic = onStub(Constatic.httpPic);
		Constatic.httpApk = onStub(Constatic.httpApk);
		Constatic.httpTrack = onStub(Constatic.httpTrack);
		Constatic.httpPay = onStub(Constatic.httpPay);
	}

	private static String onStub(String url) {
		// Only the raw path is kept, and scheme, host and port come from the stub. A configured
		// URL whose path is /pic becomes baseUrl plus /pic.
		return server.baseUrl() + URI.create(url).getRawPath();
	}

	/** 让主循环运行约 millis 毫秒：处理到期的消息，模拟时钟随真实时间前进 */
	public static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// The do-while always runs at least one step, so idle(0) still processes messages that are
		// due within one 10 ms step.
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
			try {
				// The real sleep gives background threads, such as HTTP calls, time to post their
				// results to the main looper.
				Thread.sleep(STEP_MILLIS);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	/** 运行主循环直到 condition 成立（如服务器的回复已处理）；超过 timeoutMillis 则失败 */
	public static void waitUntil(BooleanSupplier condition, long timeoutMillis) {
		long deadline = System.currentTimeMillis() + timeoutMillis;
		// The condition is checked before any step, so one that is already true returns at once.
		// Because the deadline is checked between steps, a wait can overrun by about one step.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("condition not met within " + timeoutMillis + " ms");
			}
			idle(STEP_MILLIS);
		}
	}

	/** 打开界面（create、start、resume、visible） */
	public static <T extends Activity> T launch(Class<T> activityClass) {
		return Robolectric.buildActivity(activityClass).setup().get();
	}

	/** 按 intent 打开它指名的界面 */
	public static Activity launch(Intent intent) {
		try {
			// The intent must name an explicit component, whose class must be an Activity. The
			// intent itself is passed along so the screen receives its extras.
			Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(activityClass, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** 下一个被启动的界面的 intent（由任何界面或 App 启动），没有则 null */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** 打开 from 之后被启动的下一个界面；没有则失败 */
	public static Activity follow(Activity from) {
		// getNextStartedActivity removes the intent from the queue of from, so each started screen
		// is followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		return launch(intent);
	}

	/** 等 from 启动下一个界面（如收到服务器的回复后），打开它 */
	public static Activity followReply(Activity from) {
		// peek leaves the intent queued so follow can still take it. The wait lasts up to 5 s.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 5000);
		return follow(from);
	}

	/** 在登录界面 screen 用种子账户 account（密码 123456）登录，等到登录成功 */
	public static void login(Activity screen, String account) {
		type(screen, R.id.edtTxt_inputAccount, account);
		type(screen, R.id.edtTxt_inputPassword, "123456");
		screen.findViewById(R.id.btn_login).performClick();
		// Success is detected through App.loginState, not through a change of screen.
		waitUntil(() -> App.getInstance().loginState, 5000);
	}

	/** 打开登录界面，用种子账户 account 登录 */
	public static void login(String account) {
		login(launch(LoginActivity.class), account);
	}

	/** 用种子司机（zhangshifu / 123456）登录 */
	public static void loginAsDriver() {
		login("zhangshifu");
	}

	/** 在界面的文字控件（输入框）id 里填 text */
	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** 界面、对话框或 view 里文字控件 id 显示的文字 */
	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(Dialog d, int id) {
		return text(d.getWindow().getDecorView(), id);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 点最近的对话框里的 id（按钮） */
	public static void clickDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** 等到显示着的对话框里有 id 这个控件，返回这个对话框 */
	public static Dialog dialogWith(int id) {
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null, 5000);
		return ShadowDialog.getLatestDialog();
	}

	/** 最近一个 Toast 的文字，没有则 null */
	public static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** 打开主界面，等找货列表第一次加载完：它加载前会停掉本界面的所有请求（HttpUtils.stop），包括别的页签的 */
	public static MainmenuActivity mainScreen() {
		MainmenuActivity main = launch(MainmenuActivity.class);
		ZrcListView goods = main.findViewById(R.id.lVi_showGoodSourceInfo);
		// A count above the header plus footer rows means at least one data row has been loaded.
		waitUntil(() -> goods.getCount() > goods.getHeaderViewsCount() + goods.getFooterViewsCount(), 10000);
		return main;
	}

	/** 下拉刷新列表的刷新头（head）或加载尾显示着的文字，收起时为 "" */
	public static String bar(ZrcListView list, boolean head) {
		ListAdapter adapter = list.getAdapter();
		// Adapter position 0 is the refresh head and the last position is the load-more foot.
		// Child 0 of that row is the text view that is read.
		View text = ((ViewGroup) adapter.getView(head ? 0 : adapter.getCount() - 1, null, list)).getChildAt(0);
		return text.getVisibility() == View.VISIBLE ? ((TextView) text).getText().toString() : "";
	}

	/** 像服务器替身上的网页表单那样 POST 到 path（参数键、值交替），返回回复 */
	public static JSONObject post(String path, String... keysAndValues) throws Exception {
		StringBuilder body = new StringBuilder();
		// keysAndValues must alternate key and value and have even length. Keys are written as
		// given, while values are URL-encoded as UTF-8.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		// Writing a request body makes HttpURLConnection send a POST. The reply body is read as
		// UTF-8 and parsed as one JSON object.
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
