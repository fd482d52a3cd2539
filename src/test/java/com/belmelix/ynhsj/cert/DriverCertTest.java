/*
 * Drives the driver side of certification end to end against the stub server. Each test logs in a
 * seeded or newly added driver, clicks through the screens and follows the screens they start. It
 * then checks both what is displayed and the records the server keeps in server.auth.drivers and
 * server.picture. Later steps reuse the main screen from myPage, and backTo resumes it so the page
 * reloads login data before the next click.
 */
package com.belmelix.ynhsj.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.MainmenuActivity;
import com.belmelix.ynhsj.MyinvitationActivity;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.account.AccountHmoeActivity;
import com.belmelix.ynhsj.authority.AuthorityInfoSubmitSuccActivity;
import com.belmelix.ynhsj.authority.CarAuthorityActivity;
import com.belmelix.ynhsj.authority.CreateDriverOneActivity;
import com.belmelix.ynhsj.authority.CreateDriverTwoActivity;
import com.belmelix.ynhsj.authority.DriverDetailActivity;
import com.belmelix.ynhsj.authority.InfoAuthorityActivity;
import com.belmelix.ynhsj.authority.ReauthDriverActivity;
import com.belmelix.ynhsj.authority.ShowInfoActivity;
import com.belmelix.ynhsj.bill.BillApplyActivity;
import com.belmelix.ynhsj.financialservice.FinancialserviceActivity;
import com.belmelix.ynhsj.lines.LinesListActivity;
import com.belmelix.ynhsj.order.MyOderActivity;
import com.belmelix.ynhsj.order.ReceiptListActivity;
import com.belmelix.ynhsj.quote.MyquoteActivity;
import com.belmelix.ynhsj.relatedcompany.RelatedcompanyActivity;
import com.belmelix.ynhsj.setting.SettingActivity;
import com.belmelix.ynhsj.task.MytaskActivity;
import com.belmelix.ynhsj.test.TestActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;

import stubserver.StubServer;


/** 我的页面、头像、司机实名认证与重新认证、测试界面和旧的认证界面 */
@RunWith(RobolectricTestRunner.class)
public class DriverCertTest extends CertTestSupport {

	@Test
	public void myPageShowsTheDriverAndOpensItsRows() {
		login("zhangshifu");
		MainmenuActivity main = myPage();
		assertEquals("13900001111", text(main, R.id.tv_phone));
		assertEquals(main.getString(R.string.authrity_over_), text(main, R.id.tv_authority_info_state));
		assertEquals(main.getString(R.string.authrity_over), text(main, R.id.tv_myCar_authority_state));

		// Each row pairs a view id on the page with the screen class its click must start.
		Object[][] rows = { { R.id.img_set, SettingActivity.class }, { R.id.re_bill, BillApplyActivity.class },
				{ R.id.re_myTask, MytaskActivity.class }, { R.id.re_myOrder, MyOderActivity.class },
				{ R.id.re_myOffer, MyquoteActivity.class }, { R.id.re_receipt, ReceiptListActivity.class },
				{ R.id.re_related_company, RelatedcompanyActivity.class }, { R.id.re_wallet, AccountHmoeActivity.class },
				{ R.id.re_car_resource, LinesListActivity.class }, { R.id.re_invitation_code, MyinvitationActivity.class },
				{ R.id.re_financial_service, FinancialserviceActivity.class } };
		for (Object[] row : rows) {
			main.findViewById((Integer) row[0]).performClick();
			// Some rows start their screen only after a server reply, so the test waits; peek
			// leaves the intent queued for nextStarted to read.
			waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 5000);
			assertEquals(((Class<?>) row[1]).getName(), nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void headImageIsTakenCroppedAndReplaced() throws Exception {
		login("zhangshifu");
		MainmenuActivity main = myPage();
		pickPicture(main, main.findViewById(R.id.img_header), true);
		// The upload counts as done once App holds a non-empty head image URL; the toast, the
		// server's user record and the stored picture bytes are then checked against it.
		waitUntil(() -> !App.getInstance().headImgUrl.isEmpty(), 5000);
		assertEquals(main.getString(R.string.trip_uploadheadpicsuccess), latestToast());
		String head = server.findUser("zhangshifu").getString("headImgUrl");
		assertEquals(head, App.getInstance().headImgUrl);
		assertTrue(server.picture(head).length > 0);

		// 取消裁剪、上传失败之后，回到我的页面仍重新检查登录
		main.findViewById(R.id.img_header).performClick();
		// Chooses the album entry of the popup that the head image click opened.
		shadowOf(App.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.choicePic).performClick();
		// The first started screen is answered with an image URI as the picked picture.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The screen started after that is answered with RESULT_CANCELED and no data, which
		// cancels the crop.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		// Changing the mobile on the server gives backTo a value that only a fresh login check can
		// put on the page, which proves the check ran again after resume.
		server.findUser("zhangshifu").put("mobile", "13900001112");
		backTo(main, R.id.tv_phone, "13900001112");
		// From here the upload route answers with failure, so the next pick ends in that message
		// as a toast.
		server.route("/user/uploadHeadImg.do", r -> StubServer.fail("上传失败"));
		pickPicture(main, main.findViewById(R.id.img_header), true);
		waitUntil(() -> "上传失败".equals(latestToast()), 5000);
		// A second new number, so the wait cannot pass on the value left by the first return.
		server.findUser("zhangshifu").put("mobile", "13900001113");
		backTo(main, R.id.tv_phone, "13900001113");
	}

	@Test
	public void newDriverIsCertifiedWithPhotosAndShowsChecking() throws Exception {
		// A new driver with no certification, so the page shows the waiting-for-certification
		// state.
		JSONObject user = server.addUser(new JSONObject().put("staffId", "wangshifu").put("password", "123456")
				.put("mobile", "13900003333").put("syscode", "D100003"));
		login("wangshifu");
		MainmenuActivity main = myPage();
		assertEquals(main.getString(R.string.wait_authrity_), text(main, R.id.tv_authority_info_state));

		main.findViewById(R.id.tv_authority_info).performClick();
		CreateDriverOneActivity one = (CreateDriverOneActivity) followReply(main);
		type(one, R.id.edi_name, "王师傅");
		type(one, R.id.edi_idcard, "11010519491231002X");
		one.findViewById(R.id.btn_next).performClick();
		CreateDriverTwoActivity two = (CreateDriverTwoActivity) followReply(one);
		assertEquals("13900003333", text(two, R.id.edi_phone));

		two.findViewById(R.id.tv_driver_license_type).performClick();
		ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listView);
		// Position 4 of the licence-type popup list is expected to read B2.
		types.performItemClick(null, 4, 4);
		assertEquals("B2", text(two, R.id.tv_driver_license_type));
		two.findViewById(R.id.tv_driver_license_end).performClick();
		clickInDialog(R.id.alertdialog_ok); // 滚轮未动：今天
		// Dates are typed straight into the fields; the first-licence date lies before the licence
		// start, as the date checks require.
		type(two, R.id.tv_driver_license_begin, "2016-04-01");
		type(two, R.id.tv_firstdriver_license_begin, "2010-04-01");

		pickPicture(two, two.findViewById(R.id.img_id_card_positive), true);
		pickPicture(two, two.findViewById(R.id.img_id_card_reverse), false);
		pickPicture(two, two.findViewById(R.id.img_driving_license), false);
		GridView grid = (GridView) two.findViewById(R.id.gv_pic);
		// The first certificate photo is picked through tile 0; the expected count of 2 is one
		// more than the pictures added.
		pickPicture(two, tile(grid, 0), false);
		assertEquals(2, grid.getAdapter().getCount());
		two.findViewById(R.id.btn_submit).performClick();
		Activity done = followReply(two);
		assertTrue(done instanceof AuthorityInfoSubmitSuccActivity);
		assertEquals(View.VISIBLE, done.findViewById(R.id.ll_driver).getVisibility());

		// The server keeps driver records by user id; auditFlag 2 is the state the page then shows
		// as being certified, while the failure test uses 3.
		JSONObject stored = server.auth.drivers.get(user.getInt("id"));
		assertEquals(2, stored.getInt("auditFlag"));
		// Each of the four uploaded photos must be saved under the key the server stored for it.
		for (String pic : new String[] { "driverIdCardPicFront", "driverIdCardPic", "driverLicensePicUrl",
				"driverJobSeniorityPic1" }) {
			assertNotNull(pic, server.picture(stored.getString(pic)));
		}

		// After submit, the resumed page must show the certifying state before the detail is
		// opened.
		backTo(main, R.id.tv_authority_info_state, main.getString(R.string.authriting_));
		main.findViewById(R.id.tv_authority_info).performClick();
		DriverDetailActivity detail = (DriverDetailActivity) follow(main);
		waitUntil(() -> text(detail, R.id.tv_name).equals("王师傅"), 5000);
		assertEquals("认证中", text(detail, R.id.tv_authority_state));
		// The ID number shows only its first four and last four characters, with asterisks in
		// between.
		assertEquals("1101**********002X", text(detail, R.id.tv_idcard));
		assertEquals("B2", text(detail, R.id.tv_driver_license_type));
		assertEquals("2016-04-01", text(detail, R.id.tv_driver_license_begin));
	}

	@Test
	public void failedDriverActivatesLocationAndIsReCertifiedWithOneChangedPhoto() throws Exception {
		// Driver record 2 belongs to lishifu; setting it and the user flag to 3 before login makes
		// the page show the failed state, with the note as the reason.
		JSONObject stored = server.auth.drivers.get(2); // 后台审核：不通过
		stored.put("auditFlag", 3).put("auditNote", "驾驶证照片不清晰");
		server.findUser("lishifu").put("authticationFlagInfo", 3);
		// A deep copy made through its JSON text, since the server later changes stored in place
		// and the untouched fields are compared against this snapshot.
		JSONObject before = new JSONObject(stored.toString());
		login("lishifu");
		MainmenuActivity main = myPage();
		assertEquals(main.getString(R.string.authrity_fail_), text(main, R.id.tv_authority_info_state));
		main.findViewById(R.id.tv_authority_info).performClick();
		DriverDetailActivity detail = (DriverDetailActivity) follow(main);
		waitUntil(() -> text(detail, R.id.tv_authority_state).equals("认证失败"), 5000);
		assertEquals("驾驶证照片不清晰", text(detail, R.id.tv_failreson));
		assertEquals("未激活", text(detail, R.id.tv_location));
		// Activating location asks for confirmation in a dialog; after its OK the field turns to
		// the activating text.
		detail.findViewById(R.id.tv_active_location).performClick();
		clickInDialog(R.id.alertdialog_id_ok);
		waitUntil(() -> text(detail, R.id.tv_location).equals("激活中"), 5000);

		detail.findViewById(R.id.tv_authority).performClick();
		ReauthDriverActivity re = (ReauthDriverActivity) follow(detail);
		assertEquals("李师傅", text(re, R.id.edi_name));
		GridView grid = (GridView) re.findViewById(R.id.gv_pic);
		// Grid item 0 is a local file path for the seeded certificate photo; the file must have
		// content before the grid is edited.
		File downloaded = new File((String) grid.getAdapter().getItem(0));
		waitUntil(() -> downloaded.length() > 0, 5000);
		// 第二格加一张资质证书，再删掉第一张（两张里的第一张）
		pickPicture(re, tile(grid, 1), false);
		View first = tile(grid, 0);
		// A long click reveals the delete control, which sits in the tile's parent layout.
		first.performLongClick();
		((View) first.getParent()).findViewById(R.id.ll_delete_pic).performClick();
		assertEquals(2, grid.getAdapter().getCount());
		re.findViewById(R.id.btn_submit).performClick();
		assertTrue(followReply(re) instanceof AuthorityInfoSubmitSuccActivity);

		// Resubmitting puts the record back to auditFlag 2 and stores the newly added photo as
		// driverJobSeniorityPic2.
		assertEquals(2, stored.getInt("auditFlag"));
		assertNotNull(server.picture(stored.getString("driverJobSeniorityPic2")));
		// Every listed field keeps the value from the snapshot taken before login.
		for (String key : new String[] { "driverName", "driverIdCardNumber", "driverIdCardPicFront", "driverIdCardPic",
				"driverLicensePicUrl", "driverJobSeniorityPic1", "driverLicenseValidateEnd" }) {
			assertEquals(key, before.get(key), stored.get(key));
		}
	}

	@Test
	public void nameIdNumberAndDateChecks() {
		login("lishifu");
		// Screen one is opened directly with authorityType 1 instead of through the page.
		CreateDriverOneActivity one = (CreateDriverOneActivity) launch(
				new Intent(App.getInstance(), CreateDriverOneActivity.class).putExtra("authorityType", 1));
		// Each case gives a name, an ID number and the toast expected after Next: a one-character
		// name, a name with Latin letters, an ID number the format check rejects, and one another
		// driver already uses.
		String[][] cases = { { "李", "530103199001010016", "真实姓名格式错误，请输入2~15位中文！" },
				{ "Li师傅", "530103199001010016", "真实姓名格式错误，请输入2~15位中文！" },
				{ "李师傅", "530103199001010011", "身份证号格式错误！" },
				{ "李师傅", "530102198503150018", "该身份证号已被其他司机使用！" } };
		for (String[] c : cases) {
			type(one, R.id.edi_name, c[0]);
			type(one, R.id.edi_idcard, c[1]);
			one.findViewById(R.id.btn_next).performClick();
			waitUntil(() -> c[2].equals(latestToast()), 5000);
		}

		CreateDriverTwoActivity two = (CreateDriverTwoActivity) launch(new Intent(App.getInstance(),
				CreateDriverTwoActivity.class).putExtra("driverName", "李师傅").putExtra("authorityType", 1));
		// Columns are first-licence date, licence start, licence end and expected toast. Rows
		// follow the order the screen checks in, and the last row has valid dates, so the first
		// missing photo is reported.
		String[][] dates = { { "2016-05-01", "2016-04-01", "2030-04-01", "初次领驾照日期不能晚于驾驶证有效期开始时间！" },
				{ "", "", "2030-04-01", "请选择驾驶证有效期开始时间！" }, { "", "", "", "请选择驾驶证有效期开始时间！" },
				{ "", "2016-04-01", "", "请选择驾驶证有效期结束时间！" },
				{ "", "2016-04-01", "2016-04-01", "驾驶证有效期开始时间与结束时间不能相同！" },
				{ "", "2099-04-01", "2099-05-01", "驾驶证有效期开始时间不能晚于当前系统时间！" },
				{ "", "2016-04-01", "2015-04-01", "驾驶证有效期开始时间不能晚于结束时间！" },
				{ "2010-04-01", "2016-04-01", "2030-04-01", "请上传身份证图片(正面)！" } };
		for (String[] d : dates) {
			type(two, R.id.tv_firstdriver_license_begin, d[0]);
			type(two, R.id.tv_driver_license_begin, d[1]);
			type(two, R.id.tv_driver_license_end, d[2]);
			two.findViewById(R.id.btn_submit).performClick();
			// The toast is read without waiting, so each date check must answer during the click
			// itself.
			assertEquals(d[3], latestToast());
		}
	}

	@Test
	public void testScreenShowsAPictureFromTheAlbum() {
		TestActivity test = launch(TestActivity.class);
		ShadowDialog.getLatestDialog().onBackPressed(); // 返回键关掉加载提示
		idle(100);
		ShadowWindowManagerImpl windows = Shadow.extract(test.getSystemService(Context.WINDOW_SERVICE));
		// No window still holds the loading view, which shows that back closed that dialog.
		assertTrue(windows.getViews().stream().noneMatch(v -> v.findViewById(R.id.tv_loading) != null));
		ImageView img = (ImageView) test.findViewById(R.id.img_horizontal);
		pickPicture(test, img, false);
		// The picked album picture counts as shown once the image view holds a BitmapDrawable.
		waitUntil(() -> img.getDrawable() instanceof BitmapDrawable, 5000);
	}

	@Test
	public void olderCertificationScreensOpenByIntent() {
		login("zhangshifu");
		// Each older screen is opened straight by intent with the extras it reads, and its text is
		// waited for because it arrives after the screen starts.
		Activity info = launch(new Intent(App.getInstance(), InfoAuthorityActivity.class).putExtra("firstAuth", false));
		waitUntil(() -> text(info, R.id.tv_realName).equals("张师傅"), 5000);
		Activity car = launch(new Intent(App.getInstance(), CarAuthorityActivity.class).putExtra("firstAuth", false));
		waitUntil(() -> text(car, R.id.tv_carno).equals("云A12345"), 5000);
		Activity show = launch(new Intent(App.getInstance(), ShowInfoActivity.class).putExtra("type", "info"));
		// Only the first three characters of the ID number are shown before the asterisks.
		waitUntil(() -> text(show, R.id.tv_idCard).startsWith("530*"), 5000);
		Activity showCar = launch(new Intent(App.getInstance(), ShowInfoActivity.class).putExtra("type", "carInfo"));
		waitUntil(() -> text(showCar, R.id.tv_carNo).equals("云A12345"), 5000);
		// The vehicle type must be filled in, whatever its text.
		assertNotEquals("", text(showCar, R.id.tv_vehicle_type));
	}
}
