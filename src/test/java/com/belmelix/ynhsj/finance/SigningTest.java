/*
 * Drives a logged-in driver whose licence data the stub record marks as accepted (dataStatus 4)
 * through to a signed authorisation agreement. The no-auth-data screen finishes by itself and
 * leads to the authorisation screen, whose open button starts the contract page. The test signs by
 * posting that page's SessionId to the stub server, backs out of the page and hands its result
 * code back to the authorisation screen. It then expects the opened-service text, a hidden open
 * button and status 5 in the record.
 */
package com.belmelix.ynhsj.finance;

import static com.belmelix.ynhsj.finance.FinancialServiceTest.loadedUrl;
import static com.belmelix.ynhsj.finance.FinancialServiceTest.record;
import static com.belmelix.ynhsj.finance.FinancialServiceTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.AppTestSupport;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.financialservice.FinancialservicenoauthdataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 驾照资料审核通过后签署授权协议 */
@RunWith(RobolectricTestRunner.class)
public class SigningTest extends AppTestSupport {

	@Test
	public void acceptedDataLeadsToSigningTheContract() throws Exception {
		loginAsDriver();
		// Set before the launch, because the screen is expected to react to accepted data by
		// finishing on its own.
		record().put("dataStatus", 4); // 平台审核通过了提交的驾照资料
		Activity noauth = launch(new Intent(App.getInstance(), FinancialservicenoauthdataActivity.class)
				.putExtra("status", 1));
		// No click is made here: the screen is expected to finish once it reads status 4.
		waitUntil(noauth::isFinishing, 5000);
		Activity auth = follow(noauth);
		assertTrue(((TextView) auth.findViewById(R.id.txt_showInfo)).getText().toString().contains("《"));

		auth.findViewById(R.id.btn_open).performClick();
		waitUntil(() -> shadowOf(auth).peekNextStartedActivity() != null, 5000);
		Intent signing = shadowOf(auth).getNextStartedActivity();
		Activity page = launch(signing);
		// 授权协议页的签署表单
		String contract = loadedUrl(page);
		assertTrue(post("/financial/signFddAontract.do", "SessionId", Uri.parse(contract).getQueryParameter("SessionId"))
				.getBoolean("success"));
		// Robolectric does not pass results between activities, so after back finishes the page,
		// its result code is fed to auth's onActivityResult by hand.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
		shadowOf(auth).receiveResult(signing, shadowOf(page).getResultCode(), null);
		waitUntil(() -> shows(auth, R.id.txt_showInfo, R.string.trip_openfinancialservice), 5000);
		assertEquals(View.GONE, auth.findViewById(R.id.btn_open).getVisibility());
		// The sign post must come before the result is delivered, so that the refresh triggered by
		// the result sees status 5 instead of 4.
		assertEquals(5, record().getInt("dataStatus"));
	}
}
