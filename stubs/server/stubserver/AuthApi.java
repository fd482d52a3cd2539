/*
 * 替身：后台服务器的认证接口（司机实名认证、车辆认证的查询与提交）。
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class AuthApi {

	/** 用户 id → 司机认证记录、车辆认证记录（auditFlag：0 未认证 1 成功 2 认证中 3 失败） */
	final Map<Integer, JSONObject> drivers = new HashMap<>();
	final Map<Integer, JSONObject> vehicles = new HashMap<>();

	static AuthApi register(StubServer s) throws JSONException {
		AuthApi a = new AuthApi();
		JSONObject seed = StubServer.seed("auth");
		a.load(seed.getJSONObject("drivers"), a.drivers);
		a.load(seed.getJSONObject("vehicles"), a.vehicles);
		s.route("/auth/queryIndividualInfoAuth.do", r -> {
			JSONObject driver = a.drivers.get(r.driver().getInt("id"));
			return driver == null ? StubServer.ok() : StubServer.ok().put("result", driver);
		});
		// 回复既有 result（车辆详情、我的、位置上传读 result.*），也有顶层的 VehicleSort、Lenghts、NuclearPayload（发布线路读）
		s.route("/auth/queryIndividualVehicleAuth.do", r -> {
			JSONObject car = a.vehicles.get(r.driver().getInt("id"));
			if (car == null) {
				return StubServer.ok();
			}
			return StubServer.ok().put("result", car).put("VehicleSort", car.optString("vehicleSort"))
					.put("Lenghts", car.optString("lenghts")).put("NuclearPayload", car.optString("nuclearPayload"));
		});
		return a;
	}

	private void load(JSONObject byUser, Map<Integer, JSONObject> into) throws JSONException {
		for (Iterator<String> ids = byUser.keys(); ids.hasNext();) {
			String id = ids.next();
			into.put(Integer.valueOf(id), byUser.getJSONObject(id));
		}
	}
}
