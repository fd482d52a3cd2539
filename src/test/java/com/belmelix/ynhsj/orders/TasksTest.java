/*
 * Exercises the dispatch-task flows of the driver app on the test server. The menu's task tab and
 * the my-tasks screen list orders by state, and each row's right button loads the cargo or
 * confirms arrival. The detail screen shows the dispatch record and offers the action that fits
 * the state, and each row's left button calls a contact. Server state carries over within a test,
 * so a loaded order shows up on the waiting-to-sign tab and a signed one on another my-tasks tab.
 */
package com.belmelix.ynhsj.orders;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.MainmenuActivity;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.order.SignsuccessActivity;
import com.belmelix.ynhsj.task.MytaskActivity;
import com.belmelix.ynhsj.task.TaskDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

/** 任务单（派车单）：任务页与我的任务的列表、装车与到达签收、详情的派车记录、联系人电话 */
@RunWith(RobolectricTestRunner.class)
public class TasksTest extends OrdersTestSupport {

	@Test
	public void aTaskIsLoadedThenSignedAndMovesBetweenTheLists() throws Exception {
		loginAsDriver();
		MainmenuActivity main = mainScreen();
		main.findViewById(R.id.re_task_list).performClick();
		// waitRow polls until the order's row is present, since the task list fills from an
		// asynchronous request.
		View task = waitRow(main, R.id.list_task, "DD202505020003");
		assertEquals("云A12345", text(task, R.id.tv_carno));
		assertEquals("滇运物流有限公司", text(task, R.id.tv_company));
		// The right button's label names the next action for the order's state; before loading it
		// is the load action.
		assertEquals("装车", text(task, R.id.btn_right));
		task.findViewById(R.id.btn_right).performClick();
		// The load request is sent only after the confirm dialog's OK is clicked.
		clickDialog(R.id.alertdialog_id_ok);
		// latestToast is null until a toast appears, and the success toast may carry extra text
		// after its prefix, hence startsWith.
		waitUntil(() -> latestToast() != null && latestToast().startsWith("揽货成功"), 5000);
		// After loading, only the other pending order is left in the task list.
		waitUntil(() -> "0010".equals(ids(main.findViewById(R.id.list_task))), 5000);

		// The waiting-to-sign tab now holds the loaded order, and its button has become the
		// arrival action.
		main.findViewById(R.id.tv_weit_sign).performClick();
		View arrive = waitRow(main, R.id.list_task, "DD202505020003");
		assertEquals("确认到达", text(arrive, R.id.btn_right));
		arrive.findViewById(R.id.btn_right).performClick();
		Activity sign = follow(main);
		// Location is supplied after the sign screen opens and before the signer and photo are
		// filled in.
		locate();
		((EditText) sign.findViewById(R.id.edt_sign_man)).setText("陈女士");
		addPhoto(sign, (GridView) sign.findViewById(R.id.gv_pic), true);
		sign.findViewById(R.id.btn_submit).performClick();
		// Signing succeeds asynchronously, so the started activity is peeked until present and
		// then taken with getNextStartedActivity.
		waitUntil(() -> shadowOf(sign).peekNextStartedActivity() != null, 5000);
		assertEquals(SignsuccessActivity.class.getName(), shadowOf(sign).getNextStartedActivity().getComponent().getClassName());

		MytaskActivity mine = launch(MytaskActivity.class);
		// Tab 3 of my tasks must now list the signed order together with the one already there,
		// while tab 2 keeps its own two orders.
		tab(mine, 3);
		waitUntil(() -> "0003,0007".equals(ids(mine.findViewById(R.id.list_task))), 5000);
		tab(mine, 2);
		waitUntil(() -> "0004,0005".equals(ids(mine.findViewById(R.id.list_task))), 5000);
	}

	@Test
	public void taskDetailShowsTheDispatchRecordAndActsByState() {
		loginAsDriver();
		MytaskActivity mine = launch(MytaskActivity.class);
		tab(mine, 3);
		waitRow(mine, R.id.list_task, "DD202504250007").performClick();
		Activity detail = follow(mine);
		// The dispatch number appearing in tv_orderid marks the detail as loaded.
		waitUntil(() -> "PC202504260003".equals(text(detail, R.id.tv_orderid)), 5000);
		// Tapping the dispatch header swaps the visible panel from task info to dispatch info.
		detail.findViewById(R.id.tv_dispache_msg).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_dispache_info).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.ll_task_info).getVisibility());
		assertEquals("调度员赵敏", text(detail, R.id.tv_dispache_man));
		assertEquals("滇运物流有限公司", text(detail, R.id.tv_institutions));
		assertEquals("2025-04-26 07:30:00", text(detail, R.id.tv_dispache_time));
		assertEquals("异常签收", text(detail, R.id.tv_sign_state));
		assertEquals("3件", text(detail, R.id.tv_sign_damage));
		// This order is already signed with an exception, so it shows two photos and no action
		// button.
		assertEquals(2, ((GridView) detail.findViewById(R.id.gv_pic)).getAdapter().getCount());
		assertEquals(View.GONE, detail.findViewById(R.id.btn_submit).getVisibility());
		// The dispatcher's phone is dialled only after the confirm dialog, with a tel: URI built
		// from the number.
		detail.findViewById(R.id.tv_dispache_man_phone).performClick();
		clickDialog(R.id.alertdialog_id_ok);
		assertEquals("tel:13700001234", shadowOf(detail).getNextStartedActivity().getDataString());

		// A second detail is opened directly from extras for an order that has not been loaded
		// yet, which shows the confirm-load button.
		Activity load = launch(new Intent(detail, TaskDetailActivity.class).putExtra("orderId", "DD202505020003")
				.putExtra("dispatchNo", "PC202505030001"));
		waitUntil(() -> "确认装车".equals(text(load, R.id.btn_submit)), 5000);
		load.findViewById(R.id.btn_submit).performClick();
		clickDialog(R.id.alertdialog_id_ok);
		waitUntil(load::isFinishing, 5000);
		// After a confirmed load the detail finishes with result code 1102 for its caller.
		assertEquals(1102, shadowOf(load).getResultCode());
	}

	@Test
	public void callButtonDialsMobileThenPhoneOrSaysThereIsNone() {
		loginAsDriver();
		MytaskActivity mine = launch(MytaskActivity.class);
		View shipper = waitRow(mine, R.id.list_task, "DD202505020003");
		ListView list = mine.findViewById(R.id.list_task);
		shipper.findViewById(R.id.btn_lift).performClick();
		// Without CALL_PHONE permission the call button starts nothing at all.
		assertNull(nextStarted()); // 没有拨号权限：不拨
		shadowOf(App.getInstance()).grantPermissions(Manifest.permission.CALL_PHONE);
		shipper.findViewById(R.id.btn_lift).performClick();
		// Once permission is granted, the first row dials its mobile with ACTION_CALL.
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800001001", call.getDataString());
		// The next row dials its fixed-line number, and the third has no number at all, so it only
		// shows a toast.
		row(list, "DD202505020005").findViewById(R.id.btn_lift).performClick();
		assertEquals("tel:0874-3120003", nextStarted().getDataString());
		row(list, "DD202505030010").findViewById(R.id.btn_lift).performClick();
		assertNull(nextStarted());
		assertEquals("未发现联系方式，请找其他方式联系！", latestToast());

		// 通话结束拉起应用，监听随之取消：之后的电话结束不再拉起
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) mine.getSystemService(Context.TELEPHONY_SERVICE));
		// Going off-hook and then back to idle simulates a call ending, which the listener set up
		// by the call answers by starting an activity.
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertNotNull(nextStarted());
		// The empty loop drains every queued started activity so the final null check sees only
		// what the second call end starts.
		while (nextStarted() != null) {
		}
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertNull(nextStarted());
	}
}
