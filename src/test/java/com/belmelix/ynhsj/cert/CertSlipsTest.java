/*
 * Drives the qualification photo grid through the re-auth and first-time auth screens against the
 * stub server, then checks which files ended up in which fields of the stored driver record. mark
 * overwrites a picked local image with a short text, so the uploaded file can be recognised on the
 * server by its content.
 */
package com.belmelix.ynhsj.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.MainmenuActivity;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.authority.AuthorityInfoSubmitSuccActivity;
import com.belmelix.ynhsj.authority.CreateDriverOneActivity;
import com.belmelix.ynhsj.authority.CreateDriverTwoActivity;
import com.belmelix.ynhsj.authority.DriverDetailActivity;
import com.belmelix.ynhsj.authority.ReauthDriverActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** 资质证书格子里换一张图：格子与上传的文件一致，保留的已存图片不重发，身份证正面不被顶替 */
@RunWith(RobolectricTestRunner.class)
public class CertSlipsTest extends CertTestSupport {

	@Test
	public void replacedQualificationPhotosAreSentInTheirSlots() throws Exception {
		// Gives the driver record at index 2 a failed audit (auditFlag 3) and an already stored
		// photo in slot 1. lishifu's account gets the same flag so the detail screen shows the
		// failed state.
		JSONObject stored = server.auth.drivers.get(2);
		String kept = server.storePicture(server.picture("rBD-qualification_2.png"), "kept.png");
		stored.put("auditFlag", 3).put("driverJobSeniorityPic1", kept);
		server.findUser("lishifu").put("authticationFlagInfo", 3);
		login("lishifu");
		MainmenuActivity main = myPage();
		main.findViewById(R.id.tv_authority_info).performClick();
		DriverDetailActivity detail = (DriverDetailActivity) follow(main);
		// The state text changes only after the detail reply is handled, so the test waits for it
		// before starting re-authentication.
		waitUntil(() -> text(detail, R.id.tv_authority_state).equals("认证失败"), 5000);
		// 重新认证：换掉唯一的一张，格子仍是它和添加格
		detail.findViewById(R.id.tv_authority).performClick();
		ReauthDriverActivity re = (ReauthDriverActivity) follow(detail);
		GridView grid = re.findViewById(R.id.gv_pic);
		// Grid item 0 is the local path that the stored photo downloads to. The test waits until
		// that file has content before replacing it.
		File downloaded = new File((String) grid.getAdapter().getItem(0));
		waitUntil(() -> downloaded.length() > 0, 5000);
		pickPicture(re, tile(grid, 0), false);
		// Replacing the only photo still leaves two cells: the photo and the add cell.
		assertEquals(2, grid.getAdapter().getCount());
		re.finish();
		// 再来：留着已存的那张，加两张，再换掉先加的一张
		detail.findViewById(R.id.tv_authority).performClick();
		ReauthDriverActivity again = (ReauthDriverActivity) follow(detail);
		GridView slots = again.findViewById(R.id.gv_pic);
		// Position 1 is the add cell after the kept photo, so picks at 1 and then 2 add two
		// photos. The final pick at 1 replaces the first photo added.
		for (int position : new int[] { 1, 2, 1 }) {
			pickPicture(again, tile(slots, position), false);
		}
		mark(slots, 1, "Z");
		mark(slots, 2, "Y");
		again.findViewById(R.id.btn_submit).performClick();
		assertTrue(followReply(again) instanceof AuthorityInfoSubmitSuccActivity);
		// The kept photo's stored name is unchanged, so it was not sent again. Slots 2 and 3 hold
		// the two marked files.
		assertEquals(kept, stored.getString("driverJobSeniorityPic1"));
		assertEquals("Z", picture(stored, "driverJobSeniorityPic2"));
		assertEquals("Y", picture(stored, "driverJobSeniorityPic3"));

		// 首次认证的第二步：三张资质证书满格后再点一张已有的
		stored.put("auditFlag", 3);
		// Opens step one with authorityType 1. Once the server replies to the name and ID number,
		// step two opens.
		CreateDriverOneActivity one = (CreateDriverOneActivity) launch(
				new Intent(App.getInstance(), CreateDriverOneActivity.class).putExtra("authorityType", 1));
		type(one, R.id.edi_name, "李师傅");
		type(one, R.id.edi_idcard, "530103199001010016");
		one.findViewById(R.id.btn_next).performClick();
		CreateDriverTwoActivity two = (CreateDriverTwoActivity) followReply(one);
		type(two, R.id.tv_driver_license_begin, "2016-04-01");
		type(two, R.id.tv_driver_license_end, "2030-04-01");
		// Both sides of the ID card and the driving licence are picked first, each through its own
		// image view, before the grid is used.
		for (int id : new int[] { R.id.img_id_card_positive, R.id.img_id_card_reverse, R.id.img_driving_license }) {
			pickPicture(two, two.findViewById(id), false);
		}
		GridView pics = two.findViewById(R.id.gv_pic);
		// Three picks fill the grid, so the fourth pick at position 0 replaces an existing photo
		// instead of adding one.
		for (int position : new int[] { 0, 1, 2, 0 }) {
			pickPicture(two, tile(pics, position), false);
		}
		mark(pics, 2, "X");
		two.findViewById(R.id.btn_submit).performClick();
		assertTrue(followReply(two) instanceof AuthorityInfoSubmitSuccActivity);
		assertEquals("X", picture(stored, "driverJobSeniorityPic3"));
		// Slot 3 holds the marked file and the ID front photo does not, so the grid files did not
		// shift into other fields.
		assertNotEquals("X", picture(stored, "driverIdCardPicFront"));
	}

	/** 格子 position 上那张本地图片的内容换成 text，好在服务器上认出它 */
	private static void mark(GridView grid, int position, String text) throws Exception {
		// The adapter item is a local file path, and its image bytes are replaced by the UTF-8
		// text.
		Files.write(new File((String) grid.getAdapter().getItem(position)).toPath(), text.getBytes("UTF-8"));
	}

	private static String picture(JSONObject stored, String key) throws Exception {
		// Reads the server's stored file named in the record and returns its bytes as text, for
		// comparison with what mark wrote.
		return new String(server.picture(stored.getString(key)), "UTF-8");
	}
}
