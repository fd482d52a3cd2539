/*
 * Drives the receipt screens end to end against the test server. The receipt list opens the upload
 * screen for a signed order, and the upload form checks its mode, express fields and photos before
 * it submits. The show screen then reads back what was saved. Each test logs in as the seeded
 * driver first, because every screen fetches with that session. In the first test the upload
 * screen's result code is handed back to the list by hand through receiveResult before the test
 * waits for the row's status to change.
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

import com.android.widget.ImageShow;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.order.ReceiptListActivity;
import com.belmelix.ynhsj.order.ShowReceiptActivity;
import com.belmelix.ynhsj.order.UploadReceiptActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** 回单：列表、快递寄回上传（带照片）、查看 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptsTest extends OrdersTestSupport {

	@Test
	public void aSignedOrdersReceiptIsSentByExpressAndThenShown() throws Exception {
		loginAsDriver();
		ReceiptListActivity list = launch(ReceiptListActivity.class);
		// Clicking an unsent order's row starts the upload screen; peekNextStartedActivity leaves
		// that intent queued for follow while keeping a copy to match in receiveResult later.
		waitRow(list, R.id.list_task, "DD202504280006").performClick();
		assertEquals("0006,0007", ids(list.findViewById(R.id.list_task)));
		Intent toUpload = shadowOf(list).peekNextStartedActivity();
		Activity up = follow(list);
		// The consignor address is asserted only after locate(), and is expected as province, city
		// and district joined by dots.
		locate();
		assertEquals("云南省.昆明市.官渡区", text(up, R.id.tv_consignor_addr));
		// Choosing express mail reveals the express block; its fields are validated only in this
		// mode, as the third test shows.
		up.findViewById(R.id.expressmail).performClick();
		assertEquals(View.VISIBLE, up.findViewById(R.id.ll_expressInfo).getVisibility());
		((EditText) up.findViewById(R.id.edt_express_company)).setText("顺丰速运");
		((EditText) up.findViewById(R.id.edt_express_orderid)).setText("SF20250506001");
		((EditText) up.findViewById(R.id.edt_notes)).setText("回单两张");
		addPhoto(up, (GridView) up.findViewById(R.id.gv_pic), true);
		up.findViewById(R.id.btn_submit).performClick();
		// Submitting is asynchronous and the upload screen finishes only on success, so finishing
		// is polled for up to 5 seconds.
		waitUntil(up::isFinishing, 5000);
		assertEquals(up.getString(R.string.upload_success), latestToast());
		shadowOf(list).receiveResult(toUpload, shadowOf(up).getResultCode(), null);
		ListView rows = list.findViewById(R.id.list_task);
		// String.valueOf accepts the status whether the row map holds it as a number or a string;
		// item is null-checked first because the row may not be reloaded yet.
		waitUntil(() -> item(rows, "DD202504280006") != null
				&& "1".equals(String.valueOf(item(rows, "DD202504280006").get("RECEIPTSTATUS"))), 5000);

		// With its status now uploaded, the same row opens the show screen instead of the upload
		// screen.
		row(rows, "DD202504280006").performClick();
		Activity show = follow(list);
		assertEquals(ShowReceiptActivity.class, show.getClass());
		// The receipt way text stays empty until the server reply arrives, so its being non-empty
		// marks the screen as loaded.
		waitUntil(() -> !text(show, R.id.tv_receipt_way).isEmpty(), 5000);
		assertEquals(show.getString(R.string.expressmail_text), text(show, R.id.tv_receipt_way));
		assertEquals(View.VISIBLE, show.findViewById(R.id.ll_expressInfo).getVisibility());
		assertEquals("顺丰速运", text(show, R.id.tv_express_company));
		assertEquals("SF20250506001", text(show, R.id.tv_express_orderid));
		assertEquals("回单两张", text(show, R.id.tv_notes));
		GridView pics = show.findViewById(R.id.gv_pic);
		// The adapter items are picture URLs; the part after the last '/' is the file name, e.g.
		// ".../pic/a.jpg" gives "a.jpg", and the server must hold a picture under it.
		String url = (String) pics.getAdapter().getItem(0);
		assertNotNull(server.picture(url.substring(url.lastIndexOf('/') + 1)));
		// Tapping the first thumbnail must start ImageShow to view it full size.
		pics.getAdapter().getView(0, null, pics).performClick();
		assertEquals(ImageShow.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
	}

	/** 选好的照片在提交前被删了：提示，什么也不提交 */
	@Test
	public void aPhotoGoneBeforeSubmitIsReportedAndNothingIsSent() {
		loginAsDriver();
		// The order id extra opens the upload screen directly, without going through the list.
		Activity up = launch(new Intent(App.getInstance(), UploadReceiptActivity.class).putExtra("ORDERID", "DD202504280006"));
		// Bring-back mode is chosen so that the express fields cannot be what blocks the submit.
		up.findViewById(R.id.bringbacktothecar).performClick();
		GridView grid = up.findViewById(R.id.gv_pic);
		addPhoto(up, grid, true);
		new File(((String) grid.getAdapter().getItem(0)).substring("file://".length())).delete();
		up.findViewById(R.id.btn_submit).performClick();
		assertEquals("图片文件不存在！", latestToast());
		// Half a second of idling gives an erroneous submit time to finish the screen, which must
		// not happen.
		idle(500);
		assertFalse(up.isFinishing());
	}

	@Test
	public void expressFieldsAreCheckedOnlyWhenSentByExpress() {
		loginAsDriver();
		// Without an ORDERID extra the submit is refused with the empty-order-number toast before
		// any other check.
		launch(UploadReceiptActivity.class).findViewById(R.id.btn_submit).performClick();
		assertEquals("订单号不能为空！", latestToast());

		Activity up = launch(new Intent(App.getInstance(), UploadReceiptActivity.class).putExtra("ORDERID", "DD202504280006"));
		EditText company = up.findViewById(R.id.edt_express_company), number = up.findViewById(R.id.edt_express_orderid);
		up.findViewById(R.id.expressmail).performClick();
		String badCompany = "快递公司格式错误，请输入1~10位中文或字母！", badNumber = "快递单号格式错误，请输入1~18位字母或数字！";
		// Cases in order: a digit in the company, an 11-character company over the 10 limit, a
		// hyphen in the number, a 19-character number over the 18 limit, and an empty number.
		String[][] cases = { { "顺丰1", "SF1", badCompany }, { "顺丰速运快递有限公司啊", "SF1", badCompany },
				{ "顺丰", "SF-001", badNumber }, { "顺丰", "SF12345678901234567", badNumber }, { "顺丰", "", badNumber } };
		for (String[] c : cases) {
			company.setText(c[0]);
			number.setText(c[1]);
			up.findViewById(R.id.btn_submit).performClick();
			// The assertion message carries the typed inputs so a failure names the case that
			// broke.
			assertEquals(c[0] + " " + c[1], c[2], latestToast());
		}
		// 随车带回：快递栏隐藏，不再检查；照片可以没有
		up.findViewById(R.id.bringbacktothecar).performClick();
		// Once the express block is hidden, a submit with no express fields and no photo succeeds,
		// and the show screen reports the bring-back way.
		assertEquals(View.GONE, up.findViewById(R.id.ll_expressInfo).getVisibility());
		up.findViewById(R.id.btn_submit).performClick();
		waitUntil(up::isFinishing, 5000);
		Activity show = launch(new Intent(App.getInstance(), ShowReceiptActivity.class).putExtra("ORDERID", "DD202504280006"));
		waitUntil(() -> !text(show, R.id.tv_receipt_way).isEmpty(), 5000);
		assertEquals(show.getString(R.string.bringbacktothecar_text), text(show, R.id.tv_receipt_way));
		assertEquals(View.GONE, show.findViewById(R.id.ll_expressInfo).getVisibility());
	}
}
