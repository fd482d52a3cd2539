/*
 * 替身：后台服务器的关联公司接口（/user/getUserList.do、/user/confirmRelate.do）和邀请码接口（/invitationCode/...）。
 * 每个司机的邀请码放在用户对象的 "myInvitationCode"（YQ 加 100000+id）；用邀请码注册的用户带 "invitationCode"（注册时填的）。
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class RelatedApi {

	/** 用户 id → 关联提醒（type 0）、已关联的公司（type 1），行的键即回复的键 */
	final Map<Integer, List<JSONObject>> reminders = new HashMap<>();
	final Map<Integer, List<JSONObject>> related = new HashMap<>();
	/** 被邀请的用户 id → 收益产生的时间 */
	final Map<Integer, String> benefitTimes = new HashMap<>();

	static void register(StubServer s) throws JSONException {
		RelatedApi a = new RelatedApi();
		JSONObject seed = StubServer.seed("related");
		a.reminders.putAll(StubServer.listsByUser(seed.getJSONObject("reminders")));
		a.related.putAll(StubServer.listsByUser(seed.getJSONObject("related")));
		for (JSONObject u : s.users()) {
			code(u);
		}
		JSONObject invitedBy = seed.getJSONObject("invitedBy");
		for (Iterator<String> names = invitedBy.keys(); names.hasNext();) {
			String name = names.next();
			JSONObject by = invitedBy.getJSONObject(name);
			s.findUser(name).put("invitationCode", code(s.findUser(by.getString("inviter"))));
			a.benefitTimes.put(s.findUser(name).getInt("id"), by.getString("time"));
		}
		s.route("/user/getUserList.do", r -> StubServer.page(r,
				a.rows(r.intParam("type", 0) == 0 ? a.reminders : a.related, r.driver())));
		// 同意关联：提醒移到已关联
		s.route("/user/confirmRelate.do", r -> {
			List<JSONObject> rows = a.rows(a.reminders, r.driver());
			for (JSONObject row : rows) {
				if (row.getString("SYSCODE").equals(r.param("SYSCODE")) && row.getString("STAFFID").equals(r.param("STAFFID"))) {
					rows.remove(row);
					a.rows(a.related, r.driver()).add(0, row);
					return StubServer.ok();
				}
			}
			return StubServer.fail("没有这条关联提醒");
		});
		s.route("/invitationCode/getInvitationCode.do", r -> {
			String code = code(r.driver());
			double total = 0;
			for (JSONObject row : a.invited(s, code, seed.getString("reward"))) {
				total += row.getDouble("benefitMoney");
			}
			return StubServer.ok().put("myInvitationCode", code).put("totalRevenue", String.format("%.2f", total))
					.put("regulation", seed.getString("regulation"))
					.put("twodimensionalcode", seed.getString("twodimensionalcode"));
		});
		s.route("/invitationCode/queryInvitationCodeList.do", r -> {
			r.driver();
			return StubServer.page(r, a.invited(s, r.param("Q_invitationCode_S_EQ"), seed.getString("reward")));
		});
	}

	/** 司机的邀请码，没有则按用户 id 给一个 */
	static String code(JSONObject user) throws JSONException {
		if (!user.has("myInvitationCode")) {
			user.put("myInvitationCode", "YQ" + (100000 + user.getInt("id")));
		}
		return user.getString("myInvitationCode");
	}

	/** 用邀请码 code 注册的用户，新注册的在前；通过实名认证的给邀请人 reward 元 */
	List<JSONObject> invited(StubServer s, String code, String reward) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject u : s.users()) {
			if (!code.isEmpty() && code.equals(u.optString("invitationCode"))) {
				int flag = u.optInt("authticationFlagInfo");
				String time = benefitTimes.get(u.getInt("id"));
				if (time == null) {
					time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
					benefitTimes.put(u.getInt("id"), time);
				}
				rows.add(0, new JSONObject().put("regeditMobile", u.optString("mobile")).put("auditFlag", flag)
						.put("benefitMoney", flag == 1 ? reward : "0.00").put("benefitCreatedTime", time));
			}
		}
		return rows;
	}

	List<JSONObject> rows(Map<Integer, List<JSONObject>> byUser, JSONObject user) throws JSONException {
		List<JSONObject> rows = byUser.get(user.getInt("id"));
		if (rows == null) {
			rows = new ArrayList<>();
			byUser.put(user.getInt("id"), rows);
		}
		return rows;
	}
}
