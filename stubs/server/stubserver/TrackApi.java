/*
 * 替身：轨迹服务器的位置上传接口（/position/appHistoryTrace/insert，JSON 正文 {vclN, lon, lat, gtm, spd}），
 * 按车牌号存下各点。
 */
package stubserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores each uploaded point's fields as text under its plate, refusing an empty plate; points()
 * returns a copy.
 */
public class TrackApi {

	/** 车牌号 → 上传的点，按到达先后 */
	private final Map<String, List<JSONObject>> points = new HashMap<>();

	static TrackApi register(StubServer s) {
		TrackApi a = new TrackApi();
		s.route("/position/appHistoryTrace/insert", r -> {
			String vcl = r.param("vclN");
			if (vcl.isEmpty()) {
				return StubServer.fail("车牌号为空");
			}
			JSONObject point = new JSONObject();
			for (String key : new String[] { "vclN", "lon", "lat", "gtm", "spd" }) {
				point.put(key, r.param(key));
			}
			synchronized (a) {
				a.points.computeIfAbsent(vcl, k -> new ArrayList<>()).add(point);
			}
			// 应用用同一个处理读位置上传和车牌查询的回复：成功时取 result.vehicleId 作车牌号
			return StubServer.ok().put("result", new JSONObject().put("vehicleId", vcl));
		});
		return a;
	}

	/** 车牌号为 vcl 的车上传的点（字段同上传，值为文字） */
	public synchronized List<JSONObject> points(String vcl) {
		return new ArrayList<>(points.getOrDefault(vcl, new ArrayList<>()));
	}
}
