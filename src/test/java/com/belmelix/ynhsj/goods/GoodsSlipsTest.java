/*
 * Checks that failed requests end the refresh header and the load-more footer in the find-goods
 * list and in My Quotes instead of leaving them spinning. It also checks that after viewing
 * financial service from the my page, exiting and relaunching, the find-goods prompt opens a
 * financial screen that still loads its state. The stub server's routes are swapped mid-test to
 * make a chosen endpoint throw or reply with a failure, and toasts serve as the signal that each
 * failure was handled.
 */
package com.belmelix.ynhsj.goods;

import static com.belmelix.ynhsj.goods.FindGoodsTest.home;
import static com.belmelix.ynhsj.goods.FindGoodsTest.ids;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.AppTestSupport;
import com.belmelix.ynhsj.MainmenuActivity;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.quote.MyquoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import zrc.widget.ZrcListView;

/** 找货与报价的列表在失败后结束刷新或加载；在我的页看过网运通后，找货页的开通提示打开的网运通仍取状态 */
@RunWith(RobolectricTestRunner.class)
public class GoodsSlipsTest extends AppTestSupport {

	@Test
	public void failuresEndTheSpinnersAndTheFinancialPromptLoadsItsState() throws Exception {
		loginAsDriver();
		MainmenuActivity main = home();
		// 在我的页打开网运通，然后按两次返回退出、再打开应用：找货页提示开通，点去开通
		main.findViewById(R.id.re_myself).performClick();
		// Waits for the my-page fragment to be inflated before its financial-service row can be
		// clicked.
		waitUntil(() -> main.findViewById(R.id.re_financial_service) != null, 5000);
		main.findViewById(R.id.re_financial_service).performClick();
		followReply(main);
		// Two back presses on the main screen exit it, so the next home() is a fresh start from
		// the splash screen.
		for (int i = 0; i < 2; i++) {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		MainmenuActivity again = home();
		clickDialog(R.id.alertdialog_id_ok);
		Activity fin = follow(again);
		TextView state = fin.findViewById(R.id.txt_showState);
		// The state text must become the not-opened string, which shows the screen fetched its
		// state instead of keeping a stale one.
		waitUntil(() -> fin.getString(R.string.trip_noopenfinancialservice).equals(state.getText().toString()), 5000);

		// 货源列表第 1 页（共 2 页）后，货源详情请求出错：仍可加载更多
		ZrcListView list = again.findViewById(R.id.lVi_showGoodSourceInfo);
		// Any detail request now throws on the server, which the app reports with the server_error
		// toast.
		server.route("/supplyGoods/findGoodsDetail.do", r -> {
			throw new IllegalStateException("详情出错");
		});
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		waitUntil(() -> again.getString(R.string.server_error).equals(latestToast()), 5000);
		// The detail failure must not disturb the list's footer, so loading more remains possible.
		assertEquals("上拉加载更多", bar(list, false));
		// 下拉刷新，服务器答失败：刷新头结束
		server.route("/supplyGoods/findSupplyGoodsList.do", r -> StubServer.fail("货源列表维护中"));
		// DOWN near the top and UP at the full list height form a pull-down gesture that starts a
		// refresh.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 1, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, list.getHeight(), 0));
		waitUntil(() -> "货源列表维护中".equals(latestToast()), 5000);
		assertEquals("加载失败", bar(list, true));

		// 我的报价 11 条（2 页）：加载第 2 页失败，加载尾收起；换页签时刷新出错，刷新头结束
		for (String id : "1001 1002 1003 1004 1005 1006 1007 1008 1010 1011".split(" ")) {
			post("/preOrder/quote.do", "SessionId", App.getInstance().sessionId, "supplyGoodsId", id, "minPrice", "100");
		}
		MyquoteActivity quotes = launch(MyquoteActivity.class);
		ZrcListView mine = quotes.findViewById(R.id.lVi_showMyQuote);
		waitUntil(() -> ids(mine).size() == 10, 5000);
		// The route is swapped only after the first page of ten has loaded, so the failure hits
		// the second-page request.
		server.route("/preOrder/findNotQuoteList.do", r -> StubServer.fail("报价列表维护中"));
		waitUntil(() -> {
			mine.scrollListBy(mine.getHeight());
			return "报价列表维护中".equals(latestToast());
		}, 8000);
		// An empty footer text means the load-more footer was put away after the failure.
		assertEquals("", bar(mine, false));
		server.route("/preOrder/findPreOrderListShipper.do", r -> {
			throw new IllegalStateException("列表出错");
		});
		// The earlier detail failure already left a server_error toast, so without this reset the
		// wait below would pass at once.
		ShadowToast.reset();
		// Switching to the completed tab refreshes from the shipper-list endpoint, which now
		// throws.
		quotes.findViewById(R.id.completed).performClick();
		waitUntil(() -> quotes.getString(R.string.server_error).equals(latestToast()), 5000);
		assertEquals("加载失败", bar(mine, true));
	}
}
