/*
 * 替身：后台服务器的订单、任务单（派车单）、签收与回单接口（/order、/vehicle、/sign、/receipt）。
 * 种子 seed/orders.json：各司机（userId）的订单，order 为详情字段，detail 为货物行，dispatch 为派车记录，
 * sign、receiptInfo 为已有的签收与回单；应用签收、上传回单时存入同一个订单。
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

class OrderApi {

	/** 列表行取的详情字段，行里的键为其大写 */
	private static final String[] PLACES = { "orderId", "createdTime", "departureProvince", "departureCity",
			"departureCounty", "arriveProvince", "arriveCity", "arriveCounty" };
	private static final String[] ORDER_ROW = { "sumName", "sumSuttle", "sumVolume", "sumPiece", "carrierActualFee",
			"orderStatus", "payStatus", "payChannel" };
	private static final String[] TASK_ROW = { "orderId", "departureCity", "arriveCity", "orderStatus",
			"customerLinkman", "customerMobile", "customerTel", "shipToLinkman", "shipToMobile", "shipToTel" };
	/** 已签收及其后的状态（签收、交易完成等）：任务“已签收”页、回单列表 */
	private static final List<Integer> SIGNED = Arrays.asList(7, 9, 10, 12);
	private static final String STATE_CHANGED = "订单状态已变更，请刷新后重试";

	private final List<JSONObject> orders = new ArrayList<>();
	private JSONObject seed;

	static void register(StubServer s) throws JSONException {
		OrderApi a = new OrderApi();
		a.seed = StubServer.seed("orders");
		a.orders.addAll(StubServer.list(a.seed.getJSONArray("orders")));
		// 订单列表：orderStatus 0 为全部
		s.route("/order/findOrderListShipper.do", r -> {
			int status = r.intParam("orderStatus", 0);
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject o : a.mine(r)) {
				if (status == 0 || state(o) == status) {
					rows.add(row(o, ORDER_ROW).put("OPCOMPANY", o.getJSONObject("order").get("customerCompany")));
				}
			}
			return StubServer.page(r, rows);
		});
		s.route("/order/findOrderDetails.do", r -> {
			JSONObject o = a.find(r);
			return StubServer.ok().put("goodsno", o.get("goodsno")).put("result", o.get("order"))
					.put("consignorInfo", a.carrier(r)).put("detail", o.get("detail"));
		});
		// 接单：待接单且货主已付（平台）或线下支付
		s.route("/order/acceptOrder.do", r -> {
			JSONObject order = a.find(r).getJSONObject("order");
			if (order.getInt("orderStatus") == 3 && order.getInt("payStatus") != 3 && order.getInt("payChannel") != 2) {
				throw new StubServer.Fail("货主尚未支付运费，暂不能接单");
			}
			return a.move(r, 3, 6);
		});
		s.route("/order/canvassion.do", r -> a.move(r, 6, 11));
		// 签收：待签收 → 已签收，照片 img0..img4 存为图片，名字以逗号连成 imageUrl
		s.route("/sign/sign.do", r -> {
			JSONObject o = a.find(r);
			if (r.param("signMan").isEmpty() || r.param("img0").isEmpty()) {
				throw new StubServer.Fail("请填写签收人并上传签收单照片");
			}
			String time = r.param("signTime").isEmpty()
					? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) : r.param("signTime");
			JSONObject sign = new JSONObject().put("signType", r.intParam("signType", 1))
					.put("exceptionStatus", r.param("exceptionStatus")).put("missingNum", r.param("missingNum"))
					.put("damageNum", r.param("damageNum")).put("opNotes", r.param("opNotes"))
					.put("signMan", r.param("signMan")).put("signTime", time).put("imageUrl", pictures(r));
			JSONObject reply = a.move(r, 11, 7);
			o.put("sign", sign);
			return reply;
		});
		s.route("/sign/findArrivalSignByOrderId.do", r -> StubServer.ok().put("result", a.find(r).opt("sign")));
		// 任务单：派给本司机的订单；dispatchStatus 0 全部、1 待揽货、2 待签收、3 已签收
		s.route("/vehicle/findDispatchList.do", r -> {
			int status = r.intParam("dispatchStatus", 0);
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject o : a.mine(r)) {
				int st = state(o);
				if (o.has("dispatch") && (status == 0 || status == 1 && st == 6 || status == 2 && st == 11
						|| status == 3 && SIGNED.contains(st))) {
					JSONObject d = o.getJSONObject("dispatch");
					JSONObject goods = o.getJSONArray("detail").getJSONObject(0);
					JSONObject row = copy(o.getJSONObject("order"), TASK_ROW, new JSONObject());
					for (String key : new String[] { "GOODSNAME", "INITIALPIECE", "INITIALVOLUME", "INITIALSUTTLE" }) {
						row.put(key, goods.get(key));
					}
					rows.add(row.put("DISPATCHORDERID", d.get("dispatchOrderId")).put("OPCOMPANY", d.get("opCompany"))
							.put("DISPATCHVEHICLEID", d.get("dispatchVehicleId")).put("DISPATCHTIME", d.get("createdTime")));
				}
			}
			return StubServer.page(r, rows);
		});
		s.route("/vehicle/findDispatchDetail.do", r -> {
			JSONObject o = a.find(r);
			JSONObject d = o.optJSONObject("dispatch");
			if (d == null || !d.getString("dispatchOrderId").equals(r.param("dispatchNo"))) {
				throw new StubServer.Fail("任务单不存在");
			}
			return StubServer.ok().put("goodsno", o.get("goodsno")).put("result", o.get("order"))
					.put("consignorInfo", a.carrier(r)).put("detail", o.get("detail"))
					.put("tmsArrivalSign", o.opt("sign")).put("tmsOpDispatchOwn", d)
					.put("dispatchUserMobile", d.get("dispatchUserMobile"));
		});
		// 回单：已签收且需要回单的订单，RECEIPTSTATUS 0 未上传、1 已上传
		s.route("/receipt/findOrderListForReceipt.do", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject o : a.mine(r)) {
				if (a.needsReceipt(o)) {
					rows.add(copy(o.getJSONObject("order"), PLACES, new JSONObject())
							.put("RECEIPTSTATUS", o.has("receiptInfo") ? 1 : 0));
				}
			}
			return StubServer.page(r, rows);
		});
		s.route("/receipt/receipt.do", r -> {
			JSONObject o = a.find(r);
			if (!a.needsReceipt(o) || o.has("receiptInfo")) {
				throw new StubServer.Fail("该订单不能上传回单");
			}
			String style = a.seed.getJSONObject("receiptStyles").optString(r.param("receiptType"));
			if (style.isEmpty()) {
				throw new StubServer.Fail("请选择回单方式");
			}
			o.put("receiptInfo", new JSONObject().put("receiptStytle", style)
					.put("expressageCompany", r.param("expressageCompany")).put("expressageNum", r.param("expressageNum"))
					.put("receiptPicUrl", pictures(r)).put("opNotes", r.param("opNotes")));
			return StubServer.ok();
		});
		s.route("/receipt/findReceiptByOrderId.do", r -> {
			JSONObject receipt = a.find(r).optJSONObject("receiptInfo");
			if (receipt == null) {
				throw new StubServer.Fail("暂无回单信息");
			}
			return StubServer.ok().put("result", receipt);
		});
	}

	private List<JSONObject> mine(StubServer.Req r) throws Exception {
		int id = r.driver().getInt("id");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject o : orders) {
			if (o.getInt("userId") == id) {
				list.add(o);
			}
		}
		return list;
	}

	/** 本司机的订单 orderId，没有则 msg */
	private JSONObject find(StubServer.Req r) throws Exception {
		for (JSONObject o : mine(r)) {
			if (o.getJSONObject("order").getString("orderId").equals(r.param("orderId"))) {
				return o;
			}
		}
		throw new StubServer.Fail("订单不存在");
	}

	/** 状态变更只从应用提供此操作的状态 from 出发 */
	private JSONObject move(StubServer.Req r, int from, int to) throws Exception {
		JSONObject order = find(r).getJSONObject("order");
		if (order.getInt("orderStatus") != from) {
			throw new StubServer.Fail(STATE_CHANGED);
		}
		order.put("orderStatus", to);
		return StubServer.ok();
	}

	private JSONObject carrier(StubServer.Req r) throws Exception {
		return seed.getJSONObject("carriers").getJSONObject(String.valueOf(r.driver().getInt("id")));
	}

	private boolean needsReceipt(JSONObject o) throws JSONException {
		return SIGNED.contains(state(o)) && o.getJSONObject("order").optInt("receipt") == 1;
	}

	private static int state(JSONObject o) throws JSONException {
		return o.getJSONObject("order").getInt("orderStatus");
	}

	private static JSONObject row(JSONObject o, String[] keys) throws JSONException {
		return copy(o.getJSONObject("order"), keys, copy(o.getJSONObject("order"), PLACES, new JSONObject()));
	}

	/** from 的 keys 以大写键放进 into */
	private static JSONObject copy(JSONObject from, String[] keys, JSONObject into) throws JSONException {
		for (String key : keys) {
			into.put(key.toUpperCase(), from.get(key));
		}
		return into;
	}

	/** 上传的照片 img0..img4（存下的图片名）以逗号连起 */
	private static String pictures(StubServer.Req r) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			if (!r.param("img" + i).isEmpty()) {
				names.add(r.param("img" + i));
			}
		}
		return String.join(",", names);
	}
}
