/*
 * 替身：后台服务器的线路接口（司机发布的线路：列表、发布、删除）。
 */
package stubserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class LineApi {

	/** 所有司机发布的线路（行的键为应用读的大写键，DRIVER 为发布者的用户 id） */
	private final List<JSONObject> lines = new ArrayList<>();
	private int lastId;

	static void register(StubServer s) {
		LineApi a = new LineApi();
		s.route("/busline/selfBusLineList.do", r -> StubServer.page(r, a.linesOf(r.driver())));
		// 发布：车辆已认证才能发布（与我的页面的检查一致），价格在 0~1000000 之间
		s.route("/busline/addBusLine.do", r -> {
			JSONObject user = r.driver();
			if (user.optInt("authticationFlagVehicle") != 1) {
				throw new StubServer.Fail("车辆认证通过后才能发布线路！");
			}
			if (r.param("bprovince").isEmpty() || r.param("eprovince").isEmpty()) {
				throw new StubServer.Fail("请选择出发地和目的地！");
			}
			double price = r.doubleParam("minPrice", -1);
			if (price <= 0 || price >= 1000000) {
				throw new StubServer.Fail("整车价格必须是0~1000000之间的数字！");
			}
			JSONObject line = new JSONObject().put("ID", String.valueOf(++a.lastId)).put("DRIVER", user.getInt("id"));
			for (String key : new String[] { "bprovince", "bcity", "barea", "eprovince", "ecity", "earea", "vehicleDesc",
					"lenghts", "vehicleLoadm", "vehicleLoadv", "minPrice" }) {
				line.put(key.toUpperCase(), r.param(key).isEmpty() ? JSONObject.NULL : r.param(key)); // 空的存为 null
			}
			a.lines.add(0, line);
			return StubServer.ok();
		});
		s.route("/busline/delBusLineById.do", r -> {
			for (JSONObject line : a.linesOf(r.driver())) {
				if (line.getString("ID").equals(r.param("id"))) {
					a.lines.remove(line);
					return StubServer.ok();
				}
			}
			throw new StubServer.Fail("线路不存在！");
		});
	}

	private List<JSONObject> linesOf(JSONObject user) {
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject line : lines) {
			if (line.optInt("DRIVER") == user.optInt("id")) {
				mine.add(line);
			}
		}
		return mine;
	}
}
