/*
 * Covers the financial service flow against the stub server. The screen's state line follows the
 * status in the seeded driver's financial record, which the tests read and change through
 * record(). One test applies from the my page and posts the confirm form itself; the other seeds
 * rejected and opened records and reads the result screen.
 */
package com.belmelix.ynhsj.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.android.constants.Constatic;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.AppTestSupport;
import com.belmelix.ynhsj.MainmenuActivity;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.financialservice.FinancialserviceActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 网运通：从我的页申请开通，进入审核中；从找货页的提示打开，驳回、已开通两种结果 */
@RunWith(RobolectricTestRunner.class)
public class FinancialServiceTest extends AppTestSupport {

	@Test
	public void appliedFromMyPageShowsAuditing() throws Exception {
		loginAsDriver();
		App.getInstance().index = 3; // 我的
		Activity main = launch(MainmenuActivity.class);
		Activity fin = openFromMyPage(main);
		assertTrue(shows(fin, R.id.txt_showState, R.string.trip_noopenfinancialservice));

		fin.findViewById(R.id.btn_open).performClick();
		// Opening without ticking the agreement only shows a toast.
		assertEquals(fin.getString(R.string.trip_notagreefinancialservice), latestToast());
		fin.findViewById(R.id.txt_lookProtocol).performClick();
		assertEquals(Constatic.http + "/pic/financial_agreement.html", loadedUrl(follow(fin)));

		((CheckBox) fin.findViewById(R.id.chk_agree)).setChecked(true);
		fin.findViewById(R.id.btn_open).performClick();
		// The index URL carries the SessionId, which the next post sends as the confirm page's
		// form would.
		String index = loadedUrl(follow(fin));
		// 开通资料确认页的表单
		assertTrue(post("/financial/applyFinancial.do", "SessionId", Uri.parse(index).getQueryParameter("SessionId"))
				.getBoolean("success"));
		// Status 1 is the auditing state that the page shows next.
		assertEquals(1, record().getInt("status"));

		Activity auditing = openFromMyPage(main);
		assertTrue(shows(auditing, R.id.txt_showState, R.string.trip_openfinancialserviceauditing));
		// While auditing, the agreement box is hidden.
		assertEquals(View.GONE, auditing.findViewById(R.id.chk_agree).getVisibility());
		auditing.findViewById(R.id.ll_lookInfo).performClick();
		assertTrue(loadedUrl(follow(auditing)).endsWith("/pic/financial_review.html"));
	}

	@Test
	public void rejectedAndOpenedShowTheirResult() throws Exception {
		loginAsDriver();
		// Status 3 marks a rejection; the date and the reason feed the result screen.
		record().put("status", 3).put("createDate", "2024-06-01 10:00").put("rejectReasons", "银行卡户名与实名不符");
		// 找货页的开通提示
		Activity main = launch(MainmenuActivity.class);
		clickDialog(R.id.alertdialog_id_ok);
		Activity fin = follow(main);
		waitUntil(() -> shows(fin, R.id.txt_showState, R.string.trip_openfinancialservicefail), 5000);
		fin.findViewById(R.id.ll_lookInfo).performClick();
		Activity result = follow(fin);
		// The result lines put labels in front of the stored reason and date.
		assertEquals("失败原因：银行卡户名与实名不符", text(result, R.id.txt_showInfo1));
		assertEquals("退回时间：2024-06-01 10:00", text(result, R.id.txt_showInfo2));
		result.findViewById(R.id.btn_reopen).performClick();
		assertTrue(loadedUrl(follow(result)).contains("/pic/financial_index.html?SessionId="));

		// Status 2 marks the service as opened; the screen is relaunched so it reads the status
		// again.
		record().put("status", 2);
		FinancialserviceActivity opened = launch(FinancialserviceActivity.class);
		waitUntil(() -> shows(opened, R.id.txt_showState, R.string.trip_openfinancialservicesuccess), 5000);
		opened.findViewById(R.id.ll_lookInfo).performClick();
		result = follow(opened);
		assertEquals("开通时间：2024-06-01 10:00", text(result, R.id.txt_showInfo1));
		assertEquals(View.GONE, result.findViewById(R.id.btn_reopen).getVisibility());
	}

	/** 我的页的金融服务一行：查认证，再取开通状态，打开网运通界面 */
	private static Activity openFromMyPage(Activity main) {
		main.findViewById(R.id.re_financial_service).performClick();
		return followReply(main);
	}

	/** 服务器上种子司机的金融服务记录 */
	static JSONObject record() throws Exception {
		// Returns the stored object itself, so a put on it changes what the server answers.
		return server.findUser("zhangshifu").getJSONObject("financial");
	}

	static boolean shows(Activity activity, int id, int stringRes) {
		// Compares the view's text with a string resource, for use inside wait conditions.
		return App.getInstance().getString(stringRes).equals(text(activity, id));
	}

	static String loadedUrl(Activity webPage) {
		// Returns the last URL loaded into the screen's WebView, read through its shadow.
		return shadowOf((WebView) webPage.findViewById(R.id.web_activity)).getLastLoadedUrl();
	}
}
