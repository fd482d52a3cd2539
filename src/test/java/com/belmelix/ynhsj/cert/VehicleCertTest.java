/*
 * Exercises vehicle certification and route lines against the stub server. A driver creates or
 * re-certifies a vehicle, relates a seeded vehicle and later unrelates it, and releases and
 * deletes a route line, with checks on both the screens and server.auth.vehicles. The helpers fill
 * the type-and-length and address dialogs by leaving the wheels at their default position and
 * pressing the dialog's confirm button, whose id is alertdialog_id_cancel.
 */
package com.belmelix.ynhsj.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.FileUtils;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.MainmenuActivity;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.authority.AuthorityInfoSubmitSuccActivity;
import com.belmelix.ynhsj.authority.CarDetailActivity;
import com.belmelix.ynhsj.authority.CreateCarActivity;
import com.belmelix.ynhsj.city.AddressUtil;
import com.belmelix.ynhsj.lines.LinesListActivity;
import com.belmelix.ynhsj.lines.ReleaseLineActivity;
import com.belmelix.ynhsj.lines.ReleaseSuccessActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** 车辆认证、关联与取消关联、线路的发布列表删除 */
@RunWith(RobolectricTestRunner.class)
public class VehicleCertTest extends CertTestSupport {

	@Test
	public void certifiedDriverCertifiesAVehicleWithPhotos() throws Exception {
		// lishifu starts with no vehicle, so the vehicle row shows the waiting state.
		login("lishifu");
		MainmenuActivity main = myPage();
		assertEquals(main.getString(R.string.wait_authrity), text(main, R.id.tv_myCar_authority_state));
		main.findViewById(R.id.re_myCar).performClick();
		CreateCarActivity car = (CreateCarActivity) followReply(main);
		type(car, R.id.edi_car_no, "云E12345");
		// Leaves the type wheel at flatbed 4 m, which later shows up as lenghts 4 and in the
		// detail text.
		chooseTypeAndLength(car);
		type(car, R.id.edi_driverLincenseNo, "5301009876543");
		type(car, R.id.edi_car_weigth, "12.5");
		type(car, R.id.edi_car_volume, "38");
		car.findViewById(R.id.tv_driverLincense_time).performClick();
		// The date dialog is confirmed without moving its wheel.
		clickInDialog(R.id.alertdialog_ok);
		for (int img : new int[] { R.id.img_driving_license, R.id.img_trafficInsurance, R.id.img_taxiLincense,
				R.id.img_insuranceCardFount, R.id.img_insuranceCardBack }) {
			pickPicture(car, car.findViewById(img), img == R.id.img_driving_license);
		}
		car.findViewById(R.id.btn_submit).performClick();
		Activity done = followReply(car);
		assertTrue(done instanceof AuthorityInfoSubmitSuccActivity);
		assertEquals(View.VISIBLE, done.findViewById(R.id.ll_car).getVisibility());
		// The new vehicle is stored under key 2, the same key the driver tests use for lishifu's
		// driver record.
		JSONObject stored = server.auth.vehicles.get(2);
		assertEquals("4", stored.getString("lenghts"));
		for (String pic : new String[] { "drivingLicence", "trafficInsurance", "transportLicense", "insuranceCardUp",
				"insuranceCardDown" }) {
			assertNotNull(pic, server.picture(stored.getString(pic)));
		}

		// The resumed page must show the certifying text before the detail screen is opened.
		backTo(main, R.id.tv_myCar_authority_state, main.getString(R.string.authriting));
		main.findViewById(R.id.re_myCar).performClick();
		CarDetailActivity detail = (CarDetailActivity) follow(main);
		waitUntil(() -> text(detail, R.id.tv_car_no).equals("云E12345"), 5000);
		// Type and length are joined with two spaces.
		assertEquals("平板车  4米", text(detail, R.id.tv_type_and_length));
		assertEquals("12.5", text(detail, R.id.tv_car_weigth));
		assertEquals("认证中", text(detail, R.id.tv_authority_state));
		// A vehicle created here shows the mybuild relation text, while a related one shows
		// relative in the next test.
		assertEquals(detail.getString(R.string.mybuild), text(detail, R.id.tv_relative_state));
	}

	@Test
	public void seededFreeVehicleIsRelatedThenUnrelated() throws Exception {
		login("lishifu");
		MainmenuActivity main = myPage();
		main.findViewById(R.id.re_myCar).performClick();
		CreateCarActivity car = (CreateCarActivity) followReply(main);
		type(car, R.id.edi_car_no, "云B66666");
		// Focus goes to the plate field first, so that moving it to the weight field is a real
		// loss of focus.
		car.findViewById(R.id.edi_car_no).requestFocus();
		car.findViewById(R.id.edi_car_weigth).requestFocus(); // 离开车牌框：查询车辆
		// Confirms the dialog that offers to relate the vehicle the lookup found.
		clickInDialog(R.id.alertdialog_id_ok);
		waitUntil(car::isFinishing, 5000);
		assertEquals("车辆关联成功！", latestToast());
		assertEquals(1101, shadowOf(car).getResultCode());

		// Relating a seeded vehicle leaves the page in the certified state, unlike creating one.
		backTo(main, R.id.tv_myCar_authority_state, main.getString(R.string.authrity_over));
		main.findViewById(R.id.re_myCar).performClick();
		CarDetailActivity detail = (CarDetailActivity) follow(main);
		waitUntil(() -> text(detail, R.id.tv_car_no).equals("云B66666"), 5000);
		assertEquals(detail.getString(R.string.relative), text(detail, R.id.tv_relative_state));
		detail.findViewById(R.id.tv_cancle_relative).performClick();
		waitUntil(detail::isFinishing, 5000);
		assertEquals("取消成功！", latestToast());
		// Unrelating removes the vehicle under key 2 and resets the user's vehicle flag to 0.
		assertEquals(null, server.auth.vehicles.get(2));
		assertEquals(0, server.findUser("lishifu").getInt("authticationFlagVehicle"));
	}

	@Test
	public void failedVehicleIsModifiedFromItsDetail() throws Exception {
		// Vehicle 1 is zhangshifu's; setting it and the user flag to 3 before login makes the
		// detail show the failure note.
		JSONObject stored = server.auth.vehicles.get(1); // 后台审核：不通过
		stored.put("auditFlag", 3).put("auditNote", "行驶证已过期");
		server.findUser("zhangshifu").put("authticationFlagVehicle", 3);
		login("zhangshifu");
		MainmenuActivity main = myPage();
		main.findViewById(R.id.re_myCar).performClick();
		CarDetailActivity detail = (CarDetailActivity) follow(main);
		waitUntil(() -> text(detail, R.id.tv_failreson).equals("行驶证已过期"), 5000);
		detail.findViewById(R.id.tv_authority).performClick();
		// The modify screen comes back filled from the stored vehicle.
		CreateCarActivity car = (CreateCarActivity) follow(detail);
		assertEquals("云A12345", text(car, R.id.edi_car_no));
		assertEquals("厢式货车  9.6米", text(car, R.id.tv_type_and_length));
		type(car, R.id.edi_car_weigth, "20");
		car.findViewById(R.id.btn_submit).performClick();
		assertTrue(followReply(car) instanceof AuthorityInfoSubmitSuccActivity);
		// Only the weight was retyped, and it is stored as nuclearPayload; the length stays 9.6
		// from the prefilled type, and no new licence picture was picked.
		assertEquals(2, stored.getInt("auditFlag"));
		assertEquals("20", stored.getString("nuclearPayload"));
		assertEquals("9.6", stored.getString("lenghts"));
		assertEquals("driving_licence_1.png", stored.getString("drivingLicence"));
	}

	@Test
	public void routeLineIsReleasedListedAndDeleted() throws Exception {
		login("zhangshifu");
		MainmenuActivity main = myPage();
		main.findViewById(R.id.re_car_resource).performClick();
		LinesListActivity lines = (LinesListActivity) followReply(main);
		// The list starts empty, so its empty view is visible.
		waitUntil(() -> lines.findViewById(R.id.ll_null_content).getVisibility() == View.VISIBLE, 5000);
		lines.findViewById(R.id.opreat).performClick();
		// The started intent is taken and launched by hand, and the same intent later carries the
		// release screen's result back.
		Intent releaseIntent = shadowOf(lines).getNextStartedActivity();
		ReleaseLineActivity release = (ReleaseLineActivity) launch(releaseIntent);
		// Both addresses first get a county, so each has three parts.
		chooseAddress(release, R.id.start_address, true);
		chooseAddress(release, R.id.end_address, true);
		// With both addresses set, submit stops at the missing price.
		release.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入整车价格！", latestToast());
		chooseAddress(release, R.id.start_address, false); // 两级的地址：不留上次的区县
		type(release, R.id.edt_vehicle_price, "3500");
		release.findViewById(R.id.btn_submit).performClick();
		waitUntil(release::isFinishing, 5000);
		assertEquals("发布成功！", latestToast());
		// Hands the release result to the list screen as its activity result, after which the list
		// is expected to show the new line.
		shadowOf(lines).receiveResult(releaseIntent, shadowOf(release).getResultCode(), null);

		ListView list = (ListView) lines.findViewById(R.id.list_lines);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter(); // 列表有刷新头和加载尾
		waitUntil(() -> rows.getCount() == 1, 5000);
		View row = rows.getView(0, null, list);
		// The end address text has the form a-b-c; the row shows the same three parts joined by
		// dots.
		String[] end = text(release, R.id.end_address).split("-");
		// The start was reset to the default two-level address, so its row text has two parts.
		assertEquals("上海市.上海市", ((TextView) row.findViewById(R.id.tv_start_place)).getText().toString());
		assertEquals(end[0] + "." + end[1] + "." + end[2],
				((TextView) row.findViewById(R.id.tv_end_place)).getText().toString());
		assertEquals("3500", ((TextView) row.findViewById(R.id.tv_vehicle_price)).getText().toString());
		row.findViewById(R.id.ll_delete).performClick();
		// Deleting asks for confirmation; after it the list empties and the empty view is visible
		// again.
		clickInDialog(R.id.alertdialog_id_ok);
		waitUntil(() -> "删除成功！".equals(latestToast()), 5000);
		waitUntil(() -> rows.getCount() == 0, 5000);
		assertEquals(View.VISIBLE, lines.findViewById(R.id.ll_null_content).getVisibility());

		Activity success = launch(ReleaseSuccessActivity.class); // 没有界面启动它：按 intent 打开
		assertEquals(success.getString(R.string.release), text(success, R.id.title));
	}

	@Test
	public void plateWeightAndVolumeChecks() throws Exception {
		login("lishifu");
		CreateCarActivity car = (CreateCarActivity) launch(new Intent(App.getInstance(), CreateCarActivity.class)
				.putExtra("authorityType", 1).putExtra("type", 1));
		// Search results for three seeded plates: one owned by another driver, one under audit and
		// one whose audit failed; each is refused with its toast.
		String[][] lookups = { { "云A12345", "该车辆为其他司机的专属车辆,请创建自己的车辆！" }, { "云C77777", "该车辆认证审核中，无法关联！" },
				{ "云D88888", "该车辆认证失败， 无法关联！" } };
		for (String[] c : lookups) {
			type(car, R.id.edi_car_no, c[0]);
			car.findViewById(R.id.tv_search).performClick();
			waitUntil(() -> c[1].equals(latestToast()), 5000);
		}
		// 车牌、车型车长、行驶证编号、载重、体积、行驶证照片，依次检查
		String[][] cases = { { "云A1234", "", "", "", "车牌号码格式错误！" }, { "XA12345", "", "", "", "车牌号码格式错误！" },
				{ "云E12345", "", "", "", "请选择车型车长！" }, { "云E12345", "12345", "18", "40", "行驶证编号(10~14位数字)！" },
				{ "云E12345", "", "", "40", "请输入最大载重！" }, { "云E12345", "", "100", "40", "最大载重请输入0~99之间的数字！" },
				{ "云E12345", "", "0", "40", "最大载重请输入0~99之间的数字！" }, { "云E12345", "", "18", "", "请输入载重体积！" },
				{ "云E12345", "", "18", "1000", "载重体积请输入0~999之间的数字！" }, { "云E12345", "", "18", "1.2.3", "载重体积请输入数字！" },
				{ "云E12345", "", "18", "40", "请上传行驶证！" } };
		// Columns are plate, licence number, weight, volume and expected toast. Weights 100 and 0,
		// and volumes 1000 and 1.2.3, fall outside the accepted range or form.
		for (String[] c : cases) {
			// Type and length are chosen only when the licence-number row is reached, since the
			// rows before it expect the choose-type toast; the choice then stays for the later
			// rows.
			if (c[4].equals("行驶证编号(10~14位数字)！")) {
				chooseTypeAndLength(car);
			}
			type(car, R.id.edi_car_no, c[0]);
			type(car, R.id.edi_driverLincenseNo, c[1]);
			type(car, R.id.edi_car_weigth, c[2]);
			type(car, R.id.edi_car_volume, c[3]);
			car.findViewById(R.id.btn_submit).performClick();
			// The toast is read with no wait, so each of these checks answers during the click.
			assertEquals(c[4], latestToast());
		}
		// 创建的车牌是可关联的车辆：服务器答 isRelated false，问是否关联
		pickPicture(car, car.findViewById(R.id.img_driving_license), false);
		type(car, R.id.edi_car_no, "云B66666");
		car.findViewById(R.id.btn_submit).performClick();
		assertEquals(car.getString(R.string.comfirm_relative_car), text(dialogWith(R.id.tv_content), R.id.tv_content));
	}

	@Test
	public void priceChecksAndReleaseNeedsACertifiedVehicle() {
		login("lishifu");
		MainmenuActivity main = myPage();
		main.findViewById(R.id.re_car_resource).performClick(); // 没有车：先去认证车辆
		clickInDialog(R.id.alertdialog_id_ok);
		// OK on the prompt starts the vehicle creation screen.
		assertEquals(CreateCarActivity.class.getName(), nextStarted().getComponent().getClassName());

		// The release screen is opened directly to check its own validation.
		ReleaseLineActivity release = launch(ReleaseLineActivity.class);
		release.findViewById(R.id.btn_submit).performClick();
		assertEquals("请选择出发地！", latestToast());
		chooseAddress(release, R.id.start_address, false);
		release.findViewById(R.id.btn_submit).performClick();
		assertEquals("请选择目的地！", latestToast());
		chooseAddress(release, R.id.end_address, false);
		// Both 0 and 1000000 are rejected, so the accepted range excludes both of its end values.
		for (String price : new String[] { "0", "1000000" }) {
			type(release, R.id.edt_vehicle_price, price);
			release.findViewById(R.id.btn_submit).performClick();
			assertEquals("整车价格必须是0~1000000之间的数字！", latestToast());
		}
		// A price just under the upper end passes the screen checks; the awaited toast then
		// refuses the release because lishifu has no certified vehicle.
		type(release, R.id.edt_vehicle_price, "999999.5");
		release.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> "车辆认证通过后才能发布线路！".equals(latestToast()), 5000);
	}

	/** 车型车长对话框：滚轮不动，确定（平板车 4米） */
	private static void chooseTypeAndLength(Activity car) {
		car.findViewById(R.id.tv_type_and_length).performClick();
		clickInDialog(R.id.alertdialog_id_cancel); // 这个对话框的确定键用的是 alertdialog_id_cancel
	}

	/** 地址对话框：county 时点一下区县滚轮（三级地址），否则用默认的两级地址；确定 */
	private static void chooseAddress(Activity a, int field, boolean county) {
		if (App.getInstance().province_list == null) { // 省市区数据：启动界面做的两步
			FileUtils.copyAssetsFileToDataFile(App.getInstance());
			AddressUtil.initAddressDate(App.getInstance());
		}
		a.findViewById(field).performClick();
		// The address dialog is the latest dialog, and its views are searched from its window's
		// decor view.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		if (county) {
			View picker = dialog.findViewById(R.id.couny);
			// A down and then an up at (1, 1) on the county wheel make a tap, which adds the
			// county.
			picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		}
		dialog.findViewById(R.id.alertdialog_id_cancel).performClick();
		// The field text is parts joined by '-': three with a county, two without.
		assertEquals(county ? 3 : 2, text(a, field).split("-").length);
	}
}
