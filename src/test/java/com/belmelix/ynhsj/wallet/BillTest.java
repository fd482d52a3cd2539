/*
 * Robolectric tests of the settlement-bill screen, BillApplyActivity. rows waits for the list to
 * settle and reads order ids from the adapter, filter picks a year and month on the popup wheels,
 * total reads the footer sum, and empty checks for the empty view. The first test selects two
 * pending bills, confirms the withdrawal and then finds them under the applied tab. The second
 * test covers select-all, the toast shown when nothing is selected, and month filtering on both
 * tabs, all against the bills the server returns for loginAsDriver.
 */
package com.belmelix.ynhsj.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.widget.datetime.WheelView;
import com.belmelix.ynhsj.AppTestSupport;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.bill.BillApplyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 结算单据：勾选两张申请后列为已申请；全选；按月筛选与空视图 */
@RunWith(RobolectricTestRunner.class)
public class BillTest extends AppTestSupport {

	/** 等当前标签页列出 n 张单据（列表另有刷新头和加载尾）并排好，返回各张的单号 */
	static List<String> rows(Activity bills, int n) {
		// The adapter holds n + 2 items (refresh header and load footer), and the child bounds
		// wait until rows are laid out. For example, n = 3 needs 5 adapter items and 3 to 5
		// children, and n = 1 needs 3 items and 2 or 3 children.
		waitUntil(() -> {
			ListView list = bills.findViewById(R.id.list_bill);
			return list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == n + 2
					&& list.getChildCount() <= n + 2 && list.getChildCount() > Math.min(n, 2);
		}, 5000);
		ListView list = bills.findViewById(R.id.list_bill);
		List<String> orders = new ArrayList<>();
		for (int i = 1; i <= n; i++) {
			// Positions 1 to n skip the header at 0; each item is a Map whose ORDERID is read as
			// text.
			orders.add(String.valueOf(((Map<?, ?>) list.getAdapter().getItem(i)).get("ORDERID")));
		}
		return orders;
	}

	/** 筛选：在底部的年月滚轮上选 year 年 month 月，确定 */
	static void filter(Activity bills, int year, int month) {
		bills.findViewById(R.id.opreat).performClick();
		// Wheels are set by index, with years counted from 2016 and months from 0, so 2024/4
		// selects year index 8 and month index 3.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) pop.findViewById(R.id.year)).setDefault(year - 2016);
		((WheelView) pop.findViewById(R.id.month)).setDefault(month - 1);
		pop.findViewById(R.id.img_ok).performClick();
	}

	/** 底栏的合计（行里也有 tv_bill_money） */
	static String total(Activity bills) {
		// The footer is reached through the select-all box's parent because every row also has a
		// tv_bill_money, and a lookup from the activity could return a row's view.
		View bar = (View) bills.findViewById(R.id.cb_select_all).getParent();
		return ((TextView) bar.findViewById(R.id.tv_bill_money)).getText().toString();
	}

	/**
	 * Both must hold: the empty view shown and the list fully gone.
	 */
	static boolean empty(Activity bills) {
		return bills.findViewById(R.id.ll_null_content).getVisibility() == View.VISIBLE
				&& bills.findViewById(R.id.list_bill).getVisibility() == View.GONE;
	}

	@Test
	public void twoBillsAreAppliedForAndListedAsApplied() {
		loginAsDriver();
		Activity bills = launch(BillApplyActivity.class);
		assertEquals(List.of("DD20240408001", "DD20240503002"), rows(bills, 3).subList(0, 2));
		ListView list = bills.findViewById(R.id.list_bill);
		// Children 1 and 2 are the first two bills; child 0 is the header.
		list.getChildAt(1).findViewById(R.id.cb_select).performClick();
		list.getChildAt(2).findViewById(R.id.cb_select).performClick();
		// The two selected bills sum to 2060.00, shown with ￥ and two decimals.
		assertEquals("￥2060.00", total(bills));
		bills.findViewById(R.id.btn_prensentation).performClick();
		Dialog confirm = dialogWith(R.id.tv_descript);
		assertEquals("工商银行（6222022501001234561）", text(confirm, R.id.tv_descript));
		assertEquals("2060.00", text(confirm, R.id.edi_content));
		confirm.findViewById(R.id.alertdialog_id_ok).performClick();
		Dialog success = dialogWith(R.id.tv_money);
		assertEquals("2060.00元", text(success, R.id.tv_money));
		success.findViewById(R.id.ll_close).performClick();
		// Only the third pending bill, DD20240512003, is left after applying.
		assertEquals(List.of("DD20240512003"), rows(bills, 1));

		bills.findViewById(R.id.tv_has_apply).performClick();
		// The applied tab holds the two just applied plus DD20240518004, which was never in the
		// pending list.
		assertEquals(List.of("DD20240408001", "DD20240503002", "DD20240518004"), rows(bills, 3));
		ListView has = bills.findViewById(R.id.list_bill);
		assertEquals("已申请", ((TextView) has.getChildAt(1).findViewById(R.id.tv_bill_apply_state)).getText().toString());
		// Applied rows hide the checkbox, so they cannot be selected again.
		assertEquals(View.GONE, has.getChildAt(1).findViewById(R.id.cb_select).getVisibility());
	}

	@Test
	public void selectAllAndMonthFilter() {
		loginAsDriver();
		Activity bills = launch(BillApplyActivity.class);
		rows(bills, 3);
		bills.findViewById(R.id.btn_prensentation).performClick();
		assertEquals("请选择需要申请提现的单据", latestToast());
		bills.findViewById(R.id.cb_select_all).performClick();
		// Select-all sums all three pending bills to 3010.50, so the third bill is 950.50 next to
		// the 2060.00 of the first two.
		waitUntil(() -> total(bills).equals("￥3010.50"), 2000);
		bills.findViewById(R.id.cb_select_all).performClick();
		waitUntil(() -> total(bills).equals("￥0.00"), 2000);

		// 未申请按确认时间的月份，已申请按申请时间的月份；没有单据的月份显示空视图
		filter(bills, 2024, 4);
		assertEquals(List.of("DD20240408001"), rows(bills, 1));
		((ListView) bills.findViewById(R.id.list_bill)).getChildAt(1).findViewById(R.id.cb_select).performClick();
		// 2016/1 is index 0 on both wheels; no bill falls in that month.
		filter(bills, 2016, 1);
		waitUntil(() -> empty(bills), 5000);
		// Toasts are cleared so the check below cannot pass on the earlier identical no-selection
		// toast.
		ShadowToast.reset();
		bills.findViewById(R.id.btn_prensentation).performClick();
		assertEquals("请选择需要申请提现的单据", latestToast()); // 换了月份，之前的勾选不再算
		bills.findViewById(R.id.tv_has_apply).performClick();
		assertEquals(List.of("DD20240518004"), rows(bills, 1));
		filter(bills, 2024, 5);
		assertEquals(List.of("DD20240518004"), rows(bills, 1));
		// April matched DD20240408001 in the pending tab by confirm time, but the only applied
		// bill falls in May, so April is empty here.
		filter(bills, 2024, 4);
		waitUntil(() -> empty(bills), 5000);
	}
}
