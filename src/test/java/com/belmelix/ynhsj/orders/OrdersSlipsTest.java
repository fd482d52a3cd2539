/*
 * Checks that the order lists and the receipt list show a load-failed refresh header when the
 * server answers with a failure. Both list endpoints are routed to a fail reply before any screen
 * opens. The test then visits tabs 4 to 6 of my orders and finally the receipt list, waiting for
 * the failure toast each time.
 */
package com.belmelix.ynhsj.orders;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.order.MyOderActivity;
import com.belmelix.ynhsj.order.ReceiptListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import zrc.widget.ZrcListView;

/** 已签收、已完成、已取消订单和回单列表：服务器答失败时刷新头结束 */
@RunWith(RobolectricTestRunner.class)
public class OrdersSlipsTest extends OrdersTestSupport {

	@Test
	public void failureRepliesEndTheRefresh() {
		loginAsDriver();
		server.route("/order/findOrderListShipper.do", r -> StubServer.fail("订单查询维护中"));
		server.route("/receipt/findOrderListForReceipt.do", r -> StubServer.fail("订单查询维护中"));
		MyOderActivity mine = launch(MyOderActivity.class);
		waitUntil(() -> "订单查询维护中".equals(latestToast()), 5000);
		for (int tab = 4; tab <= 6; tab++) {
			// Clears earlier toasts so each wait sees this tab's failure rather than the previous
			// one.
			ShadowToast.reset();
			tab(mine, tab);
			waitUntil(() -> "订单查询维护中".equals(latestToast()), 5000);
			// The assertion message carries the tab number, so a failure names its tab.
			assertEquals("tab " + tab, "加载失败", bar((ZrcListView) mine.findViewById(R.id.list_task), true));
		}
		ShadowToast.reset();
		Activity receipts = launch(ReceiptListActivity.class);
		waitUntil(() -> "订单查询维护中".equals(latestToast()), 5000);
		assertEquals("加载失败", bar((ZrcListView) receipts.findViewById(R.id.list_task), true));
	}
}
