/*
 * Covers quoting from goods detail (login on demand, certification prompt, price checks and a
 * server-side refusal), the open and completed tabs of My Quotes, and re-quoting from quote
 * detail. The helpers compose a flow: detail() opens a goods row from the home list, offer()
 * presses the quote button and waits for the resulting dialog, and price() types into that dialog
 * and confirms it. rowText() reads the visible row views so that displayed formatting can be
 * asserted.
 */
package com.belmelix.ynhsj.goods;

import static com.belmelix.ynhsj.goods.FindGoodsTest.home;
import static com.belmelix.ynhsj.goods.FindGoodsTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.AppTestSupport;
import com.belmelix.ynhsj.MainmenuActivity;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.authority.CreateCarActivity;
import com.belmelix.ynhsj.login.LoginActivity;
import com.belmelix.ynhsj.quote.MyquoteActivity;
import com.belmelix.ynhsj.quote.QuoteinfoActivity;
import com.belmelix.ynhsj.quote.QuotesuccessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import zrc.widget.ZrcListView;

/** 货源详情里报价（登录、认证检查、价格检查）、我的报价的两个页签、报价详情里再次报价 */
@RunWith(RobolectricTestRunner.class)
public class QuoteTest extends AppTestSupport {

	/** 在找货列表第 row 行打开货源详情 */
	private static Activity detail(MainmenuActivity main, int row) {
		ZrcListView list = main.findViewById(R.id.lVi_showGoodSourceInfo);
		// Header views precede the goods rows, so the row index is shifted past them.
		list.performItemClick(null, list.getHeaderViewsCount() + row, 0);
		return followReply(main);
	}

	/** 点报价，等提示框（价格框或认证提示，都有 tv_content）出来 */
	private static Dialog offer(Activity screen) {
		// The previous dialog is remembered so the wait only accepts a new one that is showing and
		// has tv_content.
		Dialog before = ShadowDialog.getLatestDialog();
		screen.findViewById(R.id.btn_offer).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null, 5000);
		return ShadowDialog.getLatestDialog();
	}

	/** 在价格框里逐字输入 price 并确定 */
	private static void price(Dialog dialog, String price) {
		EditText field = dialog.findViewById(R.id.edt_fillin);
		for (char c : price.toCharArray()) {
			// Appending one character at a time mirrors typing, so any filter on the field sees
			// each keystroke. "200.125" therefore ends as 200.12.
			field.getText().append(c);
		}
		dialog.findViewById(R.id.alertdialog_id_ok).performClick();
	}

	private static String rowText(ZrcListView list, int row, int id) {
		// getChildAt counts only visible children, so the adapter position is reduced by the first
		// visible position. With 1 header, row 0 and first visible 0, the child index is 1.
		View view = list.getChildAt(list.getHeaderViewsCount() + row - list.getFirstVisiblePosition());
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void quoteFromDetailAfterLoginShowsUnderMyQuotes() {
		MainmenuActivity main = home();
		Activity detail = detail(main, 2);
		assertEquals("HY20240601003", text(detail, R.id.txt_showGoodId));
		// Not logged in, so quoting opens the login screen first.
		detail.findViewById(R.id.btn_offer).performClick();
		Activity loginScreen = follow(detail);
		assertTrue(loginScreen instanceof LoginActivity);
		// The detail screen is still open after login, so offer() below quotes from it.
		login(loginScreen, "zhangshifu");

		price(offer(detail), "200.125"); // 第三位小数输不进去，报的是显示的 200.12
		waitUntil(detail::isFinishing, 5000);
		assertTrue(follow(detail) instanceof QuotesuccessActivity);

		MyquoteActivity quotes = launch(MyquoteActivity.class);
		ZrcListView list = quotes.findViewById(R.id.lVi_showMyQuote);
		// The two rows are the new quote followed by one already on record.
		waitUntil(() -> ids(list).size() == 2, 5000);
		idle(100);
		assertEquals("纸箱   --吨   35方", rowText(list, 0, R.id.txt_showGoodInfo));
		assertEquals("白砂糖   25吨   --方", rowText(list, 1, R.id.txt_showGoodInfo));
		// The stored price is the trimmed 200.12, read from the first goods row past the headers.
		assertEquals("200.12", ((Map<?, ?>) list.getAdapter().getItem(list.getHeaderViewsCount())).get("PRICE"));
	}

	/** 价格为空、不大于 0（只输入 "."，显示 "0."）；已生成运单的货源；没有车辆的司机得到认证提示 */
	@Test
	public void quotePriceChecksAndRefusals() {
		loginAsDriver();
		MainmenuActivity main = home();
		Activity detail = detail(main, 0);
		price(offer(detail), "");
		assertEquals("请输入报价金额", latestToast());
		// A lone "." is shown as "0." and rejected because the amount is not above zero.
		price(offer(detail), ".");
		assertEquals("0.", text(ShadowDialog.getLatestDialog(), R.id.edt_fillin));
		assertEquals("报价金额必须大于0", latestToast());
		assertTrue(!detail.isFinishing());

		// 按货号查到已生成运单的货源，报价被服务器拒绝
		main.findViewById(R.id.imgBtn_search).performClick();
		Activity search = follow(main);
		((EditText) search.findViewById(R.id.edtTxt_inputGoodId)).setText("HY20240527001");
		search.findViewById(R.id.btn_search).performClick();
		waitUntil(() -> search.findViewById(R.id.ll_result).getVisibility() == View.VISIBLE, 5000);
		search.findViewById(R.id.ll_result_yes).performClick();
		Activity ordered = follow(search);
		// Goods that already have a waybill are refused by the server, not by the client-side
		// check.
		price(offer(ordered), "5100");
		waitUntil(() -> "该货源已生成运单".equals(latestToast()), 5000);

		// 李师傅：个人已认证、没有车辆
		LoginActivity loginScreen = launch(LoginActivity.class);
		// Clearing loginState makes the login below switch users. The detail screen opened earlier
		// is reused for the new user.
		App.getInstance().loginState = false;
		login(loginScreen, "lishifu");
		Dialog prompt = offer(detail);
		assertEquals(App.getInstance().getString(R.string.tripnoauthticationcaroffer_text),
				((TextView) prompt.findViewById(R.id.tv_content)).getText().toString());
		prompt.findViewById(R.id.alertdialog_id_ok).performClick();
		assertEquals(CreateCarActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent()
				.getClassName());
	}

	/** 货源没有运费总额：报价详情照常打开，运费显示 "--" */
	@Test
	public void quoteInfoWithoutTotalFreightShowsDashes() {
		loginAsDriver();
		// An empty SUMMONEY must not stop the screen from opening.
		Activity open = launch(new Intent(App.getInstance(), QuoteinfoActivity.class)
				.putExtra("goodsourceinfo", "[{\"ID\":1009,\"SUMMONEY\":\"\"}]").putExtra("isGeneratedOrder", 0));
		assertEquals("--", text(open, R.id.txt_showMoney));
	}

	@Test
	public void myQuotesTabsAndQuoteAgain() {
		loginAsDriver();
		// The controller is kept so the screen can later be paused and resumed to force a reload.
		ActivityController<MyquoteActivity> controller = Robolectric.buildActivity(MyquoteActivity.class).setup();
		MyquoteActivity quotes = controller.get();
		ZrcListView list = quotes.findViewById(R.id.lVi_showMyQuote);
		waitUntil(() -> ids(list).equals(Arrays.asList("1009")), 5000);

		quotes.findViewById(R.id.completed).performClick();
		waitUntil(() -> ids(list).equals(Arrays.asList("1013")), 5000);
		idle(100);
		assertEquals("￥5000.00", rowText(list, 0, R.id.txt_showMoney));
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Activity done = followReply(quotes);
		assertEquals("5000.00", text(done, R.id.txt_showQuoteMoney));
		// A completed quote hides the quote-again section.
		assertEquals(View.GONE, done.findViewById(R.id.ll_offer).getVisibility());

		quotes.findViewById(R.id.notcompleted).performClick();
		waitUntil(() -> ids(list).equals(Arrays.asList("1009")), 5000);
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		QuoteinfoActivity open = (QuoteinfoActivity) followReply(quotes);
		assertEquals("HY20240529001", text(open, R.id.txt_showGoodId));
		price(offer(open), "2300");
		waitUntil(open::isFinishing, 5000);
		assertTrue(follow(open) instanceof QuotesuccessActivity);

		// 回到我的报价：列表重新加载，报价改为新价、时间为现在
		controller.pause().resume();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		waitUntil(() -> "2300".equals(((Map<?, ?>) list.getAdapter().getItem(list.getHeaderViewsCount())).get("PRICE")),
				5000);
		idle(100);
		assertTrue(rowText(list, 0, R.id.txt_showTime).startsWith(today));
		// Re-quoting changes the existing row rather than adding a second one.
		assertEquals(1, ids(list).size());
	}
}
