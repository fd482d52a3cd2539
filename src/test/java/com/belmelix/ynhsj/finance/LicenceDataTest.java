/*
 * Tests the licence data form of the financial service. One test fills the form through the popup
 * list and the date dialog, submits it, and reopens it read-only, checking the fields stored in
 * the financial record. The other test feeds invalid combinations through submit and checks that
 * nothing was started or stored.
 */
package com.belmelix.ynhsj.finance;

import static com.belmelix.ynhsj.finance.FinancialServiceTest.record;
import static com.belmelix.ynhsj.finance.FinancialServiceTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.AppTestSupport;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.financialservice.FinancialservicenoauthdataActivity;
import com.belmelix.ynhsj.financialservice.SupplementaryinfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 驾照资料：填写、提交、再次查看；日期检查 */
@RunWith(RobolectricTestRunner.class)
public class LicenceDataTest extends AppTestSupport {

	@Test
	public void licenceDataIsFilledInStoredAndShownAgain() throws Exception {
		loginAsDriver();
		Activity noauth = launch(FinancialservicenoauthdataActivity.class);
		// A driver with no licence data sees the fill-in state.
		assertTrue(shows(noauth, R.id.txt_showState, R.string.trip_nofillindata));
		noauth.findViewById(R.id.btn_opeate).performClick();
		Activity form = followReply(noauth);

		form.findViewById(R.id.tv_driver_license_type).performClick();
		// Position 1 of the licence-type list is A2, as the stored value later shows.
		PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) types.getContentView().findViewById(R.id.listView)).performItemClick(null, 1, 1);
		form.findViewById(R.id.tv_driver_license_begin).performClick();
		clickDialog(R.id.alertdialog_ok);
		// The dialog was confirmed without moving its wheel, so the start date is today in the
		// same pattern.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(today, text(form, R.id.tv_driver_license_begin));
		((TextView) form.findViewById(R.id.tv_driver_license_end)).setText("2099-12-31");
		((TextView) form.findViewById(R.id.tv_firstdriver_license_begin)).setText("2008-06-01");
		// The end and first-licence dates were set straight on the views before this submit.
		form.findViewById(R.id.btn_submit).performClick();
		// Pressing back on the screen that follows submit closes it, and by then both the status
		// screen and the form are expected to be finishing.
		followReply(form).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(noauth.isFinishing() && form.isFinishing());

		JSONObject stored = record();
		// The stored type, dates and dataStatus 1 are joined with spaces so one assertion compares
		// them all.
		assertEquals("A2 " + today + " 2099-12-31 2008-06-01 1", stored.getString("licenseType") + " "
				+ stored.getString("licenseStart") + " " + stored.getString("licenseEnd") + " "
				+ stored.getString("initialProofTime") + " " + stored.getInt("dataStatus"));

		// 已提交：查看资料，表单只读
		Activity submitted = launch(new Intent(App.getInstance(), FinancialservicenoauthdataActivity.class)
				.putExtra("status", 1));
		assertEquals(App.getInstance().getString(R.string.btn_lookinfo), text(submitted, R.id.btn_opeate));
		// 两个请求共用一个回复处理器：等 onResume 的状态刷新回来再点
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
		submitted.findViewById(R.id.btn_opeate).performClick();
		Activity readOnly = followReply(submitted);
		// The read-only form shows the stored values and hides submit.
		assertEquals("A2", text(readOnly, R.id.tv_driver_license_type));
		assertEquals("2008-06-01", text(readOnly, R.id.tv_firstdriver_license_begin));
		assertEquals(View.GONE, readOnly.findViewById(R.id.btn_submit).getVisibility());
	}

	@Test
	public void licenceDatesAreChecked() throws Exception {
		loginAsDriver();
		Activity form = launch(SupplementaryinfoActivity.class);
		// Arguments are type, first-licence date, licence start and licence end; each call leaves
		// one rule broken, in the order the screen checks them.
		assertEquals("请选择驾照类型！", submit(form, "", "", "", ""));
		assertEquals("请选择驾驶证有效期开始时间！", submit(form, "B2", "2008-06-01", "", ""));
		assertEquals("请选择驾驶证有效期结束时间！", submit(form, "B2", "2008-06-01", "2014-06-01", ""));
		assertEquals("请选择初次领驾照日期！", submit(form, "B2", "", "2014-06-01", "2030-06-01"));
		assertEquals("驾驶证有效期开始时间与结束时间不能相同！", submit(form, "B2", "2008-06-01", "2014-06-01", "2014-06-01"));
		// A start far in the future is refused against the current date.
		assertEquals("驾驶证有效期开始时间不能晚于当前系统时间！", submit(form, "B2", "2008-06-01", "2099-06-01", "2100-06-01"));
		assertEquals("驾驶证有效期开始时间不能晚于结束时间！", submit(form, "B2", "2008-06-01", "2014-06-01", "2012-06-01"));
		assertEquals("初次领驾照日期不能晚于驾驶证有效期开始时间！", submit(form, "B2", "2015-06-01", "2014-06-01", "2030-06-01"));
		// After a short idle, no screen has been started and dataStatus stays 0, so none of the
		// checks let a submit through.
		idle(300);
		assertNull(shadowOf(form).peekNextStartedActivity());
		assertEquals(0, record().getInt("dataStatus"));
	}

	/**
	 * Sets all four fields directly, presses submit and returns the toast that followed.
	 */
	private static String submit(Activity form, String type, String first, String begin, String end) {
		((TextView) form.findViewById(R.id.tv_driver_license_type)).setText(type);
		((TextView) form.findViewById(R.id.tv_firstdriver_license_begin)).setText(first);
		((TextView) form.findViewById(R.id.tv_driver_license_begin)).setText(begin);
		((TextView) form.findViewById(R.id.tv_driver_license_end)).setText(end);
		form.findViewById(R.id.btn_submit).performClick();
		return latestToast();
	}
}
