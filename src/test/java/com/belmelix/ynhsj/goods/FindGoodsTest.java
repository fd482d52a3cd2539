/*
 * Exercises the find-goods home screen against the stub server: paging of the goods list, the
 * startup prompts that depend on certification, place filters chosen through the picker dialog,
 * search by goods number, banner pages and banner swiping after a tab switch. home() walks from
 * the splash screen to the main menu and waits until the first page of ten rows has arrived and a
 * second refresh has settled. The other tests in this package reuse it together with ids().
 * place() drives the wheel pickers with synthetic touch events, so filters can be set to any
 * province, city and district.
 */
package com.belmelix.ynhsj.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.AppTestSupport;
import com.belmelix.ynhsj.GuidescreenActivity;
import com.belmelix.ynhsj.MainmenuActivity;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.SearchgoodidActivity;
import com.belmelix.ynhsj.SplashscreenActivity;
import com.belmelix.ynhsj.authority.CreateCarActivity;
import com.belmelix.ynhsj.city.ScrollerNumberPicker;
import com.belmelix.ynhsj.financialservice.FinancialserviceActivity;
import com.belmelix.ynhsj.quote.GoodsourceinfoActivity;
import com.belmelix.ynhsj.webview.FirstAcitivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import zrc.widget.ZrcListView;

/** 找货（首页货源列表、地点筛选、轮播图）、按货号查货、活动网页 */
@RunWith(RobolectricTestRunner.class)
public class FindGoodsTest extends AppTestSupport {

	/** 从启动界面（首次启动经引导页）到主界面，等找货列表的第一页到达 */
	static MainmenuActivity home() {
		// Each pass follows whichever screen the current one starts. Only the guide screen needs a
		// click; the others move on by themselves.
		Activity screen = launch(SplashscreenActivity.class);
		while (!(screen instanceof MainmenuActivity)) {
			Activity from = screen;
			if (from instanceof GuidescreenActivity) {
				from.findViewById(R.id.enter).performClick();
			}
			// screen is reassigned in the loop, so the lambda uses the effectively final copy
			// from. The 30 s limit covers the splash screen's network checks.
			waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 30000);
			screen = follow(from);
		}
		ZrcListView list = screen.findViewById(R.id.lVi_showGoodSourceInfo);
		// Ten is the size of the first page, so this waits for the first load rather than for an
		// empty adapter.
		waitUntil(() -> ids(list).size() == 10, 8000);
		idle(1500); // 轮播图到达和 onResume 各刷新一次列表：等第二次也完成，免得它取消随后的请求
		return (MainmenuActivity) screen;
	}

	/** 列表行的货源 ID */
	static List<String> ids(ZrcListView list) {
		List<String> ids = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		// getCount includes header and footer views, so both are skipped. With 1 header, 10 rows
		// and 1 footer, the count is 12 and i runs from 1 to 10, giving 10 ids.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			// String.valueOf turns whatever type ID holds into text, so tests can compare against
			// strings like "1001"; a missing ID becomes "null".
			ids.add(String.valueOf(((Map<?, ?>) adapter.getItem(i)).get("ID")));
		}
		return ids;
	}

	@Test
	public void goodsListPagesAndRowOpensDetail() {
		MainmenuActivity main = home();
		ZrcListView list = main.findViewById(R.id.lVi_showGoodSourceInfo);
		assertEquals("1001", ids(list).get(0));
		// 滚到末尾：加载第 2 页（共 12 条可报价货源；已生成运单的 1013 不在列表中），之后不再加载
		waitUntil(() -> {
			// Each poll scrolls one screen further, which triggers load-more until 12 rows exist.
			// No further page arrives after that.
			list.scrollListBy(list.getHeight());
			return ids(list).size() == 12;
		}, 8000);
		assertTrue(!ids(list).contains("1013"));

		// Headers come first, so header count + 1 is the second goods row, 1002.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		Activity detail = followReply(main);
		assertTrue(detail instanceof GoodsourceinfoActivity);
		assertEquals("HY20240601002", text(detail, R.id.txt_showGoodId));
		assertEquals("云南省-大理白族自治州-大理市", text(detail, R.id.txt_showEndPlaceText));
		assertEquals("18吨", text(detail, R.id.txt_showWeight));
		assertEquals("高栏车  9.6米", text(detail, R.id.txt_showCarTypeLength));
		assertEquals("3200.00", text(detail, R.id.txt_showMoney));
		assertEquals("13888001002", text(detail, R.id.txt_showLinkMan));
	}

	/** 进入主界面时的提示：车辆已认证、绑了卡的司机去开通金融服务，未认证车辆的去认证车辆 */
	@Test
	public void startupPromptsFollowCertification() {
		loginAsDriver();
		MainmenuActivity main = home();
		// The default driver has a certified vehicle and a bound card, so the main screen offers
		// financial service.
		prompt(main, "开通金融服务，0账期，快速拿到运费，是否立即去开通？", FinancialserviceActivity.class);
		// Clearing loginState lets login() act as a fresh login. The second home() then relaunches
		// the splash screen for the new user.
		App.getInstance().loginState = false;
		login("lishifu");
		prompt(home(), "您还未认证车辆，是否立即去认证？", CreateCarActivity.class);
	}

	/**
	 * Reads the newest dialog, checks its text, confirms it and checks which activity the main
	 * screen started next.
	 */
	private static void prompt(Activity main, String text, Class<?> next) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(text, ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
		dialog.findViewById(R.id.alertdialog_id_ok).performClick();
		assertEquals(next.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** 地点对话框：确定（不动选择器为默认的上海市-上海市，或选定的省-市-区）、清除、互换 */
	@Test
	public void placeFiltersPickClearAndSwap() {
		MainmenuActivity main = home();
		ZrcListView list = main.findViewById(R.id.lVi_showGoodSourceInfo);
		// A null pick leaves the picker at its default. alertdialog_id_cancel carries the confirm
		// listener, so this filters the destination by Shanghai-Shanghai, leaving only 1012.
		place(main, R.id.txt_endPlace, null, R.id.alertdialog_id_cancel);
		waitUntil(() -> ids(list).equals(Arrays.asList("1012")), 5000);
		assertEquals("上海市-上海市", text(main, R.id.txt_endPlace));
		// 直辖市的市一级即它自己：选择器与默认值一致
		place(main, R.id.txt_startPlace, new String[] { "上海市", "上海市", "浦东新区" }, R.id.alertdialog_id_cancel);
		// A Pudong start combined with the Shanghai destination matches no goods.
		waitUntil(() -> ids(list).isEmpty(), 5000);
		assertEquals("上海市-上海市-浦东新区", text(main, R.id.txt_startPlace));
		// 清除出发地：不再按刚才选的地点筛选
		place(main, R.id.txt_startPlace, null, R.id.alertdialog_clear);
		waitUntil(() -> ids(list).equals(Arrays.asList("1012")), 5000);
		assertEquals("出发地", text(main, R.id.txt_startPlace));

		// Exchange swaps the two fields: the start becomes Shanghai and the destination goes back
		// to its placeholder, which matches 1005 and 1008.
		main.findViewById(R.id.ll_exchange).performClick();
		waitUntil(() -> ids(list).equals(Arrays.asList("1005", "1008")), 5000);
		assertEquals("上海市-上海市", text(main, R.id.txt_startPlace));
		assertEquals("目的地", text(main, R.id.txt_endPlace));
		place(main, R.id.txt_startPlace, new String[] { "上海市", "上海市", "浦东新区" }, R.id.alertdialog_id_cancel);
		waitUntil(() -> ids(list).equals(Arrays.asList("1005")), 5000);
		place(main, R.id.txt_startPlace, null, R.id.alertdialog_clear);
		// With both fields clear, the list is unfiltered again and shows the first page of ten.
		waitUntil(() -> ids(list).size() == 10, 5000);
	}

	/** 点地点栏，在选择器上依次选定省、市、区（null 则不动），再点 button（确定的监听在 alertdialog_id_cancel 上） */
	private static void place(Activity main, int field, String[] pick, int button) {
		main.findViewById(field).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		int[] columns = { R.id.province, R.id.city, R.id.couny };
		// The pick != null test inside the loop condition skips every column when nothing is to be
		// chosen.
		for (int i = 0; pick != null && i < 3; i++) {
			ScrollerNumberPicker column = dialog.findViewById(columns[i]);
			// DOWN starts a drag. MOVE events then reach 5 px further up each time (y = -1, -6,
			// -11, ...) until the column shows the wanted text, and UP ends the drag.
			column.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			// The -10000 cap bounds the drag, so a name the column never reaches ends in the
			// assertion below instead of a hang.
			for (int y = -1; !pick[i].equals(column.getSelectedText()) && y > -10000; y -= 5) {
				column.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0));
			}
			column.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			assertEquals(pick[i], column.getSelectedText());
		}
		dialog.findViewById(button).performClick();
	}

	@Test
	public void searchByGoodsNumberOpensDetail() {
		MainmenuActivity main = home();
		main.findViewById(R.id.imgBtn_search).performClick();
		Activity search = follow(main);
		assertTrue(search instanceof SearchgoodidActivity);
		search.findViewById(R.id.btn_search).performClick();
		// An empty field is refused before any request is sent.
		assertEquals("请输入货源编号", latestToast());

		TextView input = search.findViewById(R.id.edtTxt_inputGoodId);
		// An unknown number shows the no-result panel.
		input.setText("HY000");
		search.findViewById(R.id.btn_search).performClick();
		waitUntil(() -> search.findViewById(R.id.ll_result_no).getVisibility() == View.VISIBLE, 5000);
		// The padded number still finds the goods, so spaces around the input must not affect the
		// lookup.
		input.setText(" HY20240601003 ");
		search.findViewById(R.id.btn_search).performClick();
		waitUntil(() -> search.findViewById(R.id.ll_result_yes).getVisibility() == View.VISIBLE, 5000);
		assertEquals("货源编号：HY20240601003", text(search, R.id.txt_showGoodId));
		assertEquals("货物名称：纸箱", text(search, R.id.txt_showGoodName));

		search.findViewById(R.id.ll_result_yes).performClick();
		Activity detail = follow(search);
		assertEquals("HY20240601003", text(detail, R.id.txt_showGoodId));
		// Goods without a weight show "--" in the detail.
		assertEquals("--", text(detail, R.id.txt_showWeight));
		assertEquals("35方", text(detail, R.id.txt_showVolume));
	}

	/** 点轮播图打开它的活动网页；返回键先退回网页历史，再关闭 */
	@Test
	public void bannerOpensItsPageAndBackWalksHistory() throws Exception {
		MainmenuActivity main = home();
		ViewPager banner = main.findViewById(R.id.showPicture);
		// Waits for the three banner pages from the stub server before clicking.
		waitUntil(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3, 5000);
		banner.findViewById(0).performClick(); // 第 0 页的图片以页号为 id
		FirstAcitivity page = (FirstAcitivity) follow(main);
		WebView web = page.findViewById(R.id.web_activity);
		String link = shadowOf(web).getLastLoadedUrl();
		assertEquals(server.baseUrl() + "/pic/activity_1.html", link);
		String html;
		// Fetches the served page itself to confirm it links to activity_2, the page the click
		// below follows.
		try (InputStream in = new URL(link).openStream()) {
			html = new String(in.readAllBytes(), "UTF-8");
		}
		assertTrue(html.contains("href=\"activity_2.html\""));

		// 网页里点链接：页面在这个 WebView 里打开（Robolectric 的 WebView 不记历史，由测试记下两页）
		String next = server.baseUrl() + "/pic/activity_2.html";
		// The first page is recorded before the client callbacks run, so the history holds it when
		// the link is followed.
		shadowOf(web).pushEntryToHistory(link);
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		// Calls the app's WebViewClient directly as if the page's link was tapped. The assertion
		// below expects it to load the link in this same WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
		shadowOf(web).pushEntryToHistory(next);
		idle(100);
		assertEquals(next, shadowOf(web).getLastLoadedUrl());
		// With two pages in history, back calls goBack once and leaves the page open. The second
		// back finds no step left and finishes it.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(!page.isFinishing());
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}

	/** 切到别的页签再回到找货后，一次滑动仍只翻一页 */
	@Test
	public void bannerSwipeMovesOnePageAfterTabSwitch() {
		loginAsDriver();
		MainmenuActivity main = home();
		// Switching to the task list and back recreates the find-goods view, which is where a
		// swipe could start moving more than one page.
		main.onTabClicked(main.findViewById(R.id.re_task_list));
		idle(500);
		main.onTabClicked(main.findViewById(R.id.re_findgood));
		idle(500);
		ViewPager banner = main.findViewById(R.id.showPicture);
		waitUntil(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3, 5000);
		idle(200);
		Rect r = new Rect();
		banner.getGlobalVisibleRect(r);
		int before = banner.getCurrentItem();
		// Dispatching through the activity lets the touch reach the banner by hit-testing its
		// on-screen bounds. A right-to-left drag moves forward one page, and modulo 3 wraps page 2
		// to 0.
		main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.right - 10, r.centerY(), 0));
		main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, r.left + 10, r.centerY(), 0));
		assertEquals((before + 1) % 3, banner.getCurrentItem());
		// Jumps without animation, from page 2 back to page 0.
		banner.setCurrentItem(2, false);
		banner.setCurrentItem(0, false);
		assertEquals(2, banner.getChildCount()); // 离开的第 2 页被移走，只留第 0、1 页
	}
}
