/*
 * Checks the my-invitations screen, which is launched with extras copied from the invitation-code
 * reply and then pages its invitee list from the server into a pull-to-refresh list. Tests
 * register extra users on the test server with the driver's code so that they appear as invitees.
 * List counts include a refresh header and a load-more footer besides the invitee rows.
 */
package com.belmelix.ynhsj.related;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.AppTestSupport;
import com.belmelix.ynhsj.MyinvitationActivity;
import com.belmelix.ynhsj.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import zrc.widget.ZrcListView;

/** 我的邀请：用邀请码注册的司机和收益；没有邀请记录时的空列表 */
@RunWith(RobolectricTestRunner.class)
public class MyInvitationTest extends AppTestSupport {

	@Test
	public void driverRegisteredWithMyCodeShowsInMyList() throws Exception {
		loginAsDriver();
		// The code comes from the live server reply so that users registered with it count as this
		// driver's invitees.
		String code = invitation().getString("myInvitationCode");
		// 新司机注册时填写了种子司机的邀请码
		server.addUser(new JSONObject().put("staffId", "wangshifu").put("mobile", "13900003333")
				.put("password", "123456").put("invitationCode", code));

		Activity page = launch(new Intent(App.getInstance(), MyinvitationActivity.class)
				.putExtras(extras(invitation())));
		// Code and total amount are shown straight from the launch extras, without waiting for the
		// list.
		assertEquals(code, text(page, R.id.txt_showMyInvitationCode));
		assertEquals("10.00", text(page, R.id.txt_showMoney));
		ListView list = page.findViewById(R.id.lVi_showTotalrevenueInfo);
		// Both the count and the child count are awaited, because child views exist only after
		// layout.
		waitUntil(() -> list.getCount() == 4 && list.getChildCount() > 2, 5000); // 刷新头、两个被邀请的司机、加载尾
		// Child 0 is the refresh header, so the first invitee is child 1.
		View invitee = list.getChildAt(1);
		// The mobile is masked to its first three and last four digits.
		assertEquals("139****3333", text(invitee, R.id.txt_showInvitee));
		assertEquals(page.getString(R.string.wait_authrity), text(invitee, R.id.txt_showState));
		// A newly registered invitee is still waiting for authorization and has earned nothing
		// yet.
		assertEquals("￥0.00", text(invitee, R.id.txt_showMoney));

		page.findViewById(R.id.ll_showExplain).performClick();
		assertTrue(text(ShadowDialog.getLatestDialog(), R.id.tv_content).contains("邀请码"));
		page.findViewById(R.id.ll_showBarcode).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void noInviteesShowsTheEmptyView() throws Exception {
		// Logs in as a different seeded driver straight through a server session; that driver has
		// no invitees.
		App.getInstance().sessionId = server.loginSession("lishifu");
		App.getInstance().loginState = true;
		Activity page = launch(new Intent(App.getInstance(), MyinvitationActivity.class)
				.putExtras(extras(invitation())));
		waitUntil(() -> page.findViewById(R.id.ll_null_content).getVisibility() == View.VISIBLE, 5000);
		assertEquals(View.GONE, page.findViewById(R.id.lVi_showTotalrevenueInfo).getVisibility());
		assertEquals("0.00", text(page, R.id.txt_showMoney));
	}

	/** 11 个被邀请的司机（2 页）：加载第 2 页时服务器出错，加载尾收起 */
	@Test
	public void failedLastPageStopsLoadMore() throws Exception {
		loginAsDriver();
		JSONObject reply = invitation();
		// Adds ten drivers, driver10 to driver19 with mobiles ending 4410 to 4419, all using the
		// code, on top of the seeded invitee, so the list needs a second page.
		for (int i = 10; i < 20; i++) {
			server.addUser(new JSONObject().put("staffId", "driver" + i).put("mobile", "139000044" + i)
					.put("invitationCode", reply.getString("myInvitationCode")));
		}
		Activity page = launch(new Intent(App.getInstance(), MyinvitationActivity.class).putExtras(extras(reply)));
		ZrcListView list = page.findViewById(R.id.lVi_showTotalrevenueInfo);
		// First page: 12 = refresh header + 10 rows + footer.
		waitUntil(() -> list.getCount() == 12, 5000); // 刷新头、10 个、加载尾
		// From here on every list request throws, so loading the second page fails.
		server.route("/invitationCode/queryInvitationCodeList.do", r -> {
			throw new IllegalStateException("列表出错");
		});
		waitUntil(() -> {
			// Each poll scrolls down by one list height to trigger loading more, until the
			// server-error toast shows, for up to 8 seconds.
			list.scrollListBy(list.getHeight());
			return page.getString(R.string.server_error).equals(latestToast());
		}, 8000);
		assertEquals("", bar(list, false));
	}

	/** 我的页的邀请码一行所取的回复 */
	private static JSONObject invitation() throws Exception {
		// Posts with the current session id, so it must run after the session is set.
		return post("/invitationCode/getInvitationCode.do", "SessionId", App.getInstance().sessionId);
	}

	private static Bundle extras(JSONObject reply) {
		Bundle extras = new Bundle();
		// optString yields an empty string for a missing key, so the bundle always carries all
		// four keys.
		for (String key : new String[] { "myInvitationCode", "totalRevenue", "regulation", "twodimensionalcode" }) {
			extras.putString(key, reply.optString(key));
		}
		return extras;
	}
}
