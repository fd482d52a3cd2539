/*
 * 替身：后台服务器的找货与报价接口（首页轮播图、货源列表与详情、报价、我的报价）。
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Goods and quotes live in memory, loaded from the seed named goods. A good counts as ordered once
 * any driver's quote on it has isGeneratedOrder 1. Ordered goods drop out of the list and refuse
 * new quotes. No route here sets isGeneratedOrder to 1.
 */
class GoodsApi {

	/** 筛选参数 → 货源字段 */
	private static final String[][] PLACES = { { "departureProvince", "DEPARTUREPROVINCE" },
			{ "departureCity", "DEPARTURECITY" }, { "departureCounty", "DEPARTURECOUNTY" },
			{ "arriveProvince", "ARRIVEPROVINCE" }, { "arriveCity", "ARRIVECITY" }, { "arriveCounty", "ARRIVECOUNTY" } };

	private final List<JSONObject> goods = new ArrayList<>(); // 货主发布的货源，新的在前
	/** 用户 id → 报价（goodsId、price、createdTime、isGeneratedOrder：货主据此生成运单后为 1），新的在前 */
	private final Map<Integer, List<JSONObject>> quotes = new HashMap<>();

	static void register(StubServer s) throws JSONException {
		GoodsApi a = new GoodsApi();
		JSONObject seed = StubServer.seed("goods");
		a.goods.addAll(StubServer.list(seed.getJSONArray("goods")));
		a.quotes.putAll(StubServer.listsByUser(seed.getJSONObject("quotes")));
		// "图片@链接,…"：图片在图片库（/pic/）里，以 "/" 开头的链接是本服务器上的页面
		String banner = seed.getString("banner");
		s.route("/banner/getHomepageBanner.do",
				r -> StubServer.ok().put("imageAndLinkUrl", banner.replace("@/", "@" + s.baseUrl() + "/")));
		// 可报价的货源（未生成运单的），按六个地点参数中非空的筛选，分页
		s.route("/supplyGoods/findSupplyGoodsList.do", r -> {
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject g : a.goods) {
				boolean match = a.ordered(g.optString("ID")) == null;
				for (String[] p : PLACES) {
					match &= r.param(p[0]).isEmpty() || r.param(p[0]).equals(g.optString(p[1]));
				}
				if (match) {
					found.add(g);
				}
			}
			return StubServer.page(r, found);
		});
		// 按 goodsId 或货号 goodsNo 查货源；result 为找到的（没有则为空数组）
		s.route("/supplyGoods/findGoodsDetail.do", r -> {
			JSONArray result = new JSONArray();
			for (JSONObject g : a.goods) {
				if (g.optString("ID").equals(r.param("goodsId"))
						|| !r.param("goodsNo").isEmpty() && g.optString("GOODSNO").equals(r.param("goodsNo"))) {
					result.put(g);
				}
			}
			return StubServer.ok().put("result", result);
		});
		// 报价：认证了车辆并绑了卡的司机，对未生成运单的货源；再次报价改为新价
		s.route("/preOrder/quote.do", r -> {
			JSONObject user = r.driver();
			JSONObject g = a.find(r.param("supplyGoodsId"));
			double price = r.doubleParam("minPrice", 0);
			if (g == null) {
				return StubServer.fail("货源不存在");
			} else if (user.optInt("authticationFlagVehicle") != 1 || !user.optBoolean("bindBankCheck")) {
				return StubServer.fail("请先认证车辆并绑定银行卡");
			} else if (a.ordered(g.optString("ID")) != null) {
				return StubServer.fail("该货源已生成运单");
			} else if (!(price > 0)) {
				return StubServer.fail("请输入正确的报价");
			}
			List<JSONObject> mine = a.quotes.computeIfAbsent(user.getInt("id"), k -> new ArrayList<>());
			// Removing the driver's earlier quote on the same good before inserting at index 0
			// keeps one quote per good, newest first.
			mine.removeIf(q -> q.optString("goodsId").equals(g.optString("ID")));
			mine.add(0, new JSONObject().put("goodsId", g.get("ID")).put("price", r.param("minPrice"))
					.put("createdTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).put("isGeneratedOrder", 0));
			return StubServer.ok();
		});
		s.route("/preOrder/findNotQuoteList.do", r -> StubServer.page(r, a.quoteRows(r.driver(), 0, "GOODSID")));
		s.route("/preOrder/findPreOrderListShipper.do",
				r -> StubServer.page(r, a.quoteRows(r.driver(), 1, "SUPPLYGOODSID")));
	}

	private JSONObject find(String id) {
		for (JSONObject g : goods) {
			if (g.optString("ID").equals(id)) {
				return g;
			}
		}
		return null;
	}

	/** 货源 id 已生成运单的报价，没有则 null */
	private JSONObject ordered(String goodsId) {
		for (List<JSONObject> list : quotes.values()) {
			for (JSONObject q : list) {
				if (q.optString("goodsId").equals(goodsId) && q.optInt("isGeneratedOrder") == 1) {
					return q;
				}
			}
		}
		return null;
	}

	/** 司机的报价中 isGeneratedOrder 为 state 的，每行为货源的字段加货源 id（idKey）、报价 PRICE、报价时间 CREATEDTIME */
	private List<JSONObject> quoteRows(JSONObject user, int state, String idKey) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject q : quotes.getOrDefault(user.getInt("id"), new ArrayList<>())) {
			JSONObject g = find(q.optString("goodsId"));
			if (q.optInt("isGeneratedOrder") == state && g != null) {
				JSONObject row = new JSONObject(g.toString()).put(idKey, g.get("ID"));
				rows.add(row.put("PRICE", q.getString("price")).put("CREATEDTIME", q.getString("createdTime")));
			}
		}
		return rows;
	}
}
