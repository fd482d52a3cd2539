/*
 * 替身：后台服务器的金融服务（网运通）接口（/financial/...）。H5 页面是 pic/ 下的种子页面：开通资料确认页 index
 * 提交到 applyFinancial.do，授权协议页 pageAddress 提交到 signFddAontract.do（两页的地址带 SessionId）。
 * 每个司机的记录放在用户对象的 "financial" 里（测试可以改，例如审核开通或驳回）：
 * status 开通状态 0 未开通 1 审核中 2 已开通 3 驳回（createDate、rejectReasons）；
 * dataStatus 驾照资料与授权 0 未填 1 已提交 3 驳回 4 待签授权协议 5 已签 6 不予授权（reason）；驾照资料四项。
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Each user's record is parsed fresh from the seed's empty record text, so no two users share a
 * JSONObject. The loop in register creates one for every existing user, and record creates one for
 * any later user on first use. No route here sets status 2 or 3, or dataStatus 3, 4 or 6.
 */
class FinanceApi {

	static final String[] LICENSE = { "licenseStart", "licenseEnd", "licenseType", "initialProofTime" };

	static void register(StubServer s) throws JSONException {
		String empty = StubServer.seed("finance").getJSONObject("record").toString();
		for (JSONObject u : s.users()) {
			record(u, empty);
		}
		s.route("/financial/getFinalcialInfo.do", r -> {
			JSONObject f = record(r.driver(), empty);
			return StubServer.ok().put("status", f.getInt("status"))
					.put("index", s.baseUrl() + "/pic/financial_index.html?SessionId=" + r.sessionId())
					.put("review", s.baseUrl() + "/pic/financial_review.html")
					.put("agreement", "/pic/financial_agreement.html")
					.put("createDate", f.getString("createDate")).put("rejectReasons", f.getString("rejectReasons"));
		});
		// 开通资料确认页的提交：认证齐全、已绑卡的司机从未开通或驳回进入审核中
		s.route("/financial/applyFinancial.do", r -> {
			JSONObject u = r.driver();
			JSONObject f = record(u, empty);
			if (f.getInt("status") != 0 && f.getInt("status") != 3) {
				return StubServer.fail("开通申请已提交，请勿重复提交");
			}
			if (u.optInt("authticationFlagInfo") != 1 || u.optInt("authticationFlagVehicle") != 1
					|| !u.optBoolean("bindBankCheck")) {
				return StubServer.fail("请先完成实名认证、车辆认证并绑定银行卡");
			}
			f.put("status", 1).put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
					.put("rejectReasons", "");
			return StubServer.ok();
		});
		s.route("/financial/getLicenseInfo.do", r -> {
			JSONObject f = record(r.driver(), empty);
			return StubServer.ok().put("result", new JSONObject(f, LICENSE));
		});
		// 驾照资料：未填或被驳回时可提交，提交后待审核
		s.route("/financial/updateLicenseInfo.do", r -> {
			JSONObject f = record(r.driver(), empty);
			if (f.getInt("dataStatus") != 0 && f.getInt("dataStatus") != 3) {
				return StubServer.fail("资料已提交，请勿重复提交");
			}
			for (String key : LICENSE) {
				if (r.param(key).isEmpty()) {
					return StubServer.fail("请完善驾照资料");
				}
			}
			for (String key : LICENSE) {
				f.put(key, r.param(key));
			}
			f.put("dataStatus", 1).put("reason", "");
			return StubServer.ok();
		});
		s.route("/financial/getDriverFinancialStatus.do", r -> {
			JSONObject f = record(r.driver(), empty);
			return StubServer.ok().put("result", new JSONObject().put("status", f.getInt("dataStatus"))
					.put("reason", f.getString("reason")).put("pageAddress", contract(s, r)));
		});
		s.route("/financial/applyFddAontract.do", r -> {
			if (record(r.driver(), empty).getInt("dataStatus") != 4) {
				return StubServer.fail("当前不能签署授权协议");
			}
			return StubServer.ok().put("result", new JSONObject().put("pageAddress", contract(s, r)));
		});
		// 授权协议页的签署
		s.route("/financial/signFddAontract.do", r -> {
			JSONObject f = record(r.driver(), empty);
			if (f.getInt("dataStatus") != 4) {
				return StubServer.fail("当前不能签署授权协议");
			}
			f.put("dataStatus", 5);
			return StubServer.ok();
		});
	}

	/** 司机的金融服务记录，没有则按种子的空记录建一个 */
	static JSONObject record(JSONObject user, String empty) throws JSONException {
		if (!user.has("financial")) {
			user.put("financial", new JSONObject(empty));
		}
		return user.getJSONObject("financial");
	}

	private static String contract(StubServer s, StubServer.Req r) {
		return s.baseUrl() + "/pic/financial_contract.html?SessionId=" + r.sessionId();
	}
}
