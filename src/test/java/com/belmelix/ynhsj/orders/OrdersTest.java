/*
 * Exercises the order flows through the real screens against the stub server. It covers accepting,
 * picking up and signing an order from the main menu's list, abnormal signing with its field
 * checks, what each my-orders tab lists, and the server refusing an action on an order whose state
 * has changed. Signing needs a location fix from locate and a photo from addPhoto. The stored
 * photo is then fetched back from the stub and passed to stamped to look for the red address text.
 * Native graphics mode is needed so that text drawn on the photo produces real pixels.
 */
package com.belmelix.ynhsj.orders;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.AppUtils;
import com.android.widget.ImageShow;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.MainmenuActivity;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.order.MyOderActivity;
import com.belmelix.ynhsj.order.OrderDetailActivity;
import com.belmelix.ynhsj.order.SignsuccessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * 订单：订单页的接单、揽货、签收（照片盖上时间与定位地址），我的订单各页，详情里的签收数据；
 * 异常签收与其检查；服务器拒绝已变的状态。真实绘图（NATIVE）才画出照片上的字。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersTest extends OrdersTestSupport {

	@Test
	public void orderIsAcceptedPickedUpAndSigned() throws Exception {
		loginAsDriver();
		MainmenuActivity main = mainScreen();
		main.findViewById(R.id.re_order_list).performClick();
		// Accepting from the order list asks for confirmation; the success toast marks the
		// server's reply.
		waitRow(main, R.id.list_task, "DD202505010001").findViewById(R.id.btn_right).performClick();
		clickDialog(R.id.alertdialog_id_ok);
		waitUntil(() -> "接单成功！".equals(latestToast()), 5000);

		App.getInstance().gpsStatusCode = 2;
		main.findViewById(R.id.tv_weit_lanhuo).performClick();
		View row = waitRow(main, R.id.list_task, "DD202505010001");
		assertEquals("揽货", ((TextView) row.findViewById(R.id.btn_right)).getText().toString());
		row.findViewById(R.id.btn_right).performClick();
		clickDialog(R.id.alertdialog_id_ok);
		waitUntil(() -> latestToast().startsWith("揽货成功"), 5000);
		// After pick-up, the latest dialog shows the open-GPS prompt.
		assertEquals(main.getString(R.string.tripnoopengps_text),
				text(ShadowDialog.getLatestDialog(), R.id.tv_content));

		main.findViewById(R.id.tv_weit_sign).performClick();
		waitRow(main, R.id.list_task, "DD202505010001").findViewById(R.id.btn_right).performClick();
		// The start intent is kept so sign's result can later be delivered back to main.
		Intent toSign = shadowOf(main).peekNextStartedActivity();
		Activity sign = follow(main);
		locate();
		sign.findViewById(R.id.btn_submit).performClick();
		// Submit checks the signer first and a later required field next, so each fill moves the
		// refusal on by one.
		assertEquals(sign.getString(R.string.tripnullsignman_text), latestToast());
		((EditText) sign.findViewById(R.id.edt_sign_man)).setText("李店长");
		sign.findViewById(R.id.btn_submit).performClick();
		assertEquals(sign.getString(R.string.tripnullsignform_text), latestToast());
		sign.findViewById(R.id.selectTime).performClick();
		clickDialog(R.id.alertdialog_ok);
		// The picked time is read from AppUtils.selDateTime with ":00" seconds appended. The same
		// string must show here and later in the detail screen.
		String time = AppUtils.selDateTime + ":00";
		assertEquals(time, ((TextView) sign.findViewById(R.id.tv_sign_time)).getText().toString());
		// true takes the photo from the camera; the abnormal-sign test uses the album instead.
		addPhoto(sign, (GridView) sign.findViewById(R.id.gv_pic), true);
		sign.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> shadowOf(sign).peekNextStartedActivity() != null, 5000);
		Intent toDone = shadowOf(sign).peekNextStartedActivity();
		Activity done = follow(sign);
		done.findViewById(R.id.opreat).performClick();
		assertTrue(done.isFinishing());
		// Robolectric does not deliver results by itself, so the done screen's result is fed to
		// sign, which then finishes. Sign's result code is then fed to main.
		shadowOf(sign).receiveResult(toDone, Activity.RESULT_CANCELED, null);
		assertTrue(sign.isFinishing());
		shadowOf(main).receiveResult(toSign, shadowOf(sign).getResultCode(), null);
		ListView toSignList = main.findViewById(R.id.list_task);
		// The signed order leaves the list at once, and it is still missing once the reloaded list
		// shows another order waiting to be signed.
		assertNull(row(toSignList, "DD202505010001"));
		waitRow(main, R.id.list_task, "DD202505020004");
		assertNull(row(toSignList, "DD202505010001"));

		// 我的订单 → 已签收 → 详情：签收数据与照片
		MyOderActivity mine = launch(MyOderActivity.class);
		// Tab 4 is the list where the just-signed order appears.
		tab(mine, 4);
		waitRow(mine, R.id.list_task, "DD202505010001").performClick();
		Activity detail = follow(mine);
		waitUntil(() -> detail.findViewById(R.id.re_sign_info).getVisibility() == View.VISIBLE, 5000);
		assertEquals("正常签收", text(detail, R.id.tv_sign_state));
		assertEquals("李店长", text(detail, R.id.tv_sign_detail_man));
		assertEquals(time, text(detail, R.id.tv_sign_detail_time));
		assertEquals(View.GONE, detail.findViewById(R.id.btn_submit).getVisibility());
		GridView pics = detail.findViewById(R.id.gv_pic);
		// Exactly one photo was stored. The last URL segment names it on the stub, and its stored
		// bytes must carry the stamp.
		assertEquals(1, pics.getAdapter().getCount());
		String url = (String) pics.getAdapter().getItem(0);
		assertTrue(stamped(server.picture(url.substring(url.lastIndexOf('/') + 1))));
		pics.getAdapter().getView(0, null, pics).performClick();
		// Tapping a photo opens ImageShow.
		assertEquals(ImageShow.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void abnormalSignChecksItsFieldsAndSendsTypeCountsAndTime() throws Exception {
		loginAsDriver();
		MyOderActivity mine = launch(MyOderActivity.class);
		tab(mine, 3);
		waitRow(mine, R.id.list_task, "DD202505020005").findViewById(R.id.btn_right).performClick();
		Activity sign = follow(mine);
		sign.findViewById(R.id.tv_sign_abnomal).performClick();
		idle(100);
		locate();
		submitShows(sign, R.string.tripnullsignman_text);
		((EditText) sign.findViewById(R.id.edt_sign_man)).setText("赵主任");
		// Abnormal signing checks the signer, then the type, then the counts. With item 2 (short
		// and damaged), both counts are needed and each missing one has its own message; the
		// sign-form check comes last.
		submitShows(sign, R.string.tripnullsigntype_text);
		sign.findViewById(R.id.tv_sign_type).performClick();
		ListView menu = shadowOf(App.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		// Item 2 of the popup menu is the type that needs both a short count and a damage count.
		menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
		assertEquals("短少和破损", text(sign, R.id.tv_sign_type));
		submitShows(sign, R.string.tripnullshortanddamagenum_text);
		EditText shortNum = sign.findViewById(R.id.edt_short), damageNum = sign.findViewById(R.id.edt_warn);
		damageNum.setText("1");
		submitShows(sign, R.string.tripnullshortnum_text);
		shortNum.setText("2");
		damageNum.setText("");
		submitShows(sign, R.string.tripnulldamagenum_text);
		damageNum.setText("1");
		submitShows(sign, R.string.tripnullsignform_text);
		sign.findViewById(R.id.tv_sign_time).performClick();
		clickDialog(R.id.alertdialog_ok);
		String time = AppUtils.selDateTime + ":00";
		addPhoto(sign, (GridView) sign.findViewById(R.id.gv_pic), false);
		sign.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> shadowOf(sign).peekNextStartedActivity() != null, 5000);
		assertEquals(SignsuccessActivity.class.getName(), shadowOf(sign).getNextStartedActivity().getComponent().getClassName());

		// Opened directly by orderId to read back what the server stored.
		Activity detail = launch(new Intent(sign, OrderDetailActivity.class).putExtra("orderId", "DD202505020005"));
		waitUntil(() -> detail.findViewById(R.id.re_sign_info).getVisibility() == View.VISIBLE, 5000);
		assertEquals("异常签收", text(detail, R.id.tv_sign_state));
		// Counts show with the 件 suffix.
		assertEquals("2件", text(detail, R.id.tv_sign_short));
		assertEquals("1件", text(detail, R.id.tv_sign_damage));
		assertEquals(time, text(detail, R.id.tv_sign_detail_time));
		String url = (String) ((GridView) detail.findViewById(R.id.gv_pic)).getAdapter().getItem(0);
		assertTrue(stamped(server.picture(url.substring(url.lastIndexOf('/') + 1))));
	}

	@Test
	public void myOrdersTabsListTheOrdersOfTheirState() {
		loginAsDriver();
		MyOderActivity mine = launch(MyOderActivity.class);
		// Expected last four digits per tab, in list order. Tab 0 lists all of this driver's
		// orders, and tabs 1–6 split them so that every order appears in exactly one.
		String[][] tabs = { { "0001", "0002", "0003", "0004", "0005", "0006", "0007", "0008", "0010" },
				{ "0001", "0002" }, { "0003", "0010" }, { "0004", "0005" }, { "0006" }, { "0007" }, { "0008" } };
		for (int i = 0; i < tabs.length; i++) {
			tab(mine, i);
			String want = String.join(",", tabs[i]);
			waitUntil(() -> want.equals(ids(mine.findViewById(R.id.list_task))), 5000);
		}
		tab(mine, 1);
		View paid = waitRow(mine, R.id.list_task, "DD202505010001");
		assertEquals("昆明顺达商贸有限公司", text(paid, R.id.tv_shipper_name));
		assertEquals("云南省.大理白族自治州.大理市", text(paid, R.id.tv_end_place));
		assertEquals("¥ 3200", text(paid, R.id.tv_money));
		// Of the two orders on tab 1, only the row held in paid shows the right-hand button; the
		// row held in unpaid hides it.
		assertEquals(View.VISIBLE, paid.findViewById(R.id.btn_right).getVisibility());
		View unpaid = row(mine.findViewById(R.id.list_task), "DD202505010002");
		assertEquals(View.GONE, unpaid.findViewById(R.id.btn_right).getVisibility());

		// 另一个司机：只有他的订单；空的一页显示“暂无数据”
		App.getInstance().sessionId = server.loginSession("lishifu");
		MyOderActivity his = launch(MyOderActivity.class);
		waitUntil(() -> "0009".equals(ids(his.findViewById(R.id.list_task))), 5000);
		tab(his, 2);
		waitUntil(() -> his.findViewById(R.id.ll_null_content).getVisibility() == View.VISIBLE, 5000);
	}

	@Test
	public void aStaleActionIsRefusedByTheServer() {
		loginAsDriver();
		MainmenuActivity main = mainScreen();
		main.findViewById(R.id.re_order_list).performClick();
		View stale = waitRow(main, R.id.list_task, "DD202505010001");
		Activity detail = launch(new Intent(main, OrderDetailActivity.class).putExtra("orderId", "DD202505010001"));
		// Accepting through the detail screen finishes it with result code 1101, while the row
		// fetched earlier still offers the old action.
		waitUntil(() -> "接单".equals(text(detail, R.id.btn_submit)), 5000);
		detail.findViewById(R.id.btn_submit).performClick();
		clickDialog(R.id.alertdialog_id_ok);
		waitUntil(detail::isFinishing, 5000);
		assertEquals(1101, shadowOf(detail).getResultCode());
		// Acting on that stale row gets the server's state-changed message.
		stale.findViewById(R.id.btn_right).performClick();
		clickDialog(R.id.alertdialog_id_ok);
		waitUntil(() -> "订单状态已变更，请刷新后重试".equals(latestToast()), 5000);
	}

	/**
	 * Nothing waits here, so the refusal must come from the local check before any request.
	 */
	private static void submitShows(Activity sign, int msg) {
		sign.findViewById(R.id.btn_submit).performClick();
		assertEquals(sign.getString(msg), latestToast());
	}
}
