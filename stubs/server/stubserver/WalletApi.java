/*
 * 替身：后台服务器的钱包、银行卡、提现与结算单据接口（/wallet、/walletRecord、/bill、/withdraw、/billWithdraw），
 * 以及网关支付页（/hipos/payTransaction，应用的 Constatic.httpPay）。本机不能付款：网关页答复未支付；
 * 只有测试代码可把 gatewayPaid 设为 true，这时网关页入账并转到商户的返回页（地址含 myPageReturnUrl）。
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Seeds balances, cards, records, bills and application times from the wallet seed and keeps them
 * in memory for the routes it registers. A recharge stores an unpaid order; the gateway page
 * credits it through change only while gatewayPaid is true, and only once, so a repeated visit
 * adds nothing. Both withdraw routes call withdraw, which checks the amount against the balance,
 * then lets change round the balance to cents and put a new record in front. A bill counts as
 * applied once its ID is in applied, which BillapplyMoney fills only after checking every ID and
 * the bound card.
 */
public class WalletApi {

	/** 只由测试代码设置：为 true 时网关页答复已支付（每次 reset 回到 false） */
	public static boolean gatewayPaid;

	private final Map<Integer, Double> balances = new HashMap<>(); // 用户 id → 余额
	private final Map<Integer, JSONObject> cards = new HashMap<>(); // 用户 id → 绑定的卡 {bankNo, openAccount, reserverPhone}
	private final Map<Integer, List<JSONObject>> records = new HashMap<>(); // 用户 id → 交易流水，新的在前
	private final Map<Integer, List<JSONObject>> bills = new HashMap<>(); // 用户 id → 结算单据
	private final Map<String, String> applied = new HashMap<>(); // 单据 ID → 申请时间
	private final Map<String, JSONObject> orders = new HashMap<>(); // 充值单号 → {user, amount, paid}
	private JSONObject banks; // 卡号前 6 位 → 开户行
	private int serial;

	static void register(StubServer s) throws JSONException {
		gatewayPaid = false;
		WalletApi a = new WalletApi();
		JSONObject seed = StubServer.seed("wallet");
		a.banks = seed.getJSONObject("banks");
		JSONObject balances = seed.getJSONObject("balances");
		for (Iterator<String> ids = balances.keys(); ids.hasNext();) {
			String key = ids.next();
			int id = Integer.parseInt(key);
			a.balances.put(id, balances.getDouble(key));
			if (seed.getJSONObject("cards").has(key)) {
				a.cards.put(id, seed.getJSONObject("cards").getJSONObject(key));
			}
			a.records.put(id, StubServer.list(seed.getJSONObject("records").optJSONArray(key)));
			a.bills.put(id, StubServer.list(seed.getJSONObject("bills").optJSONArray(key)));
		}
		JSONObject applied = seed.getJSONObject("applied");
		for (Iterator<String> ids = applied.keys(); ids.hasNext();) {
			String id = ids.next();
			a.applied.put(id, applied.getString(id));
		}

		s.route("/wallet/findBalance.do", r -> StubServer.ok().put("balance", a.balances.getOrDefault(a.id(r), 0.0)));
		// 充值下单：payway 3 银联控件的交易流水号 tn，5 网关页的表单 postData
		s.route("/wallet/recharge.do", r -> {
			int id = a.id(r);
			double amount = amount(r);
			if (amount < 20 || amount % 10 != 0) {
				return StubServer.fail("充值金额须不低于20元且为10的整数倍");
			}
			String payway = r.param("payway");
			if (!payway.equals("3") && !payway.equals("5")) {
				return StubServer.fail("不支持的支付方式");
			}
			String orderNo = "CZ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++a.serial);
			a.orders.put(orderNo, new JSONObject().put("user", id).put("amount", amount).put("paid", false));
			return payway.equals("3") ? StubServer.ok().put("tn", orderNo)
					: StubServer.ok().put("postData", "orderNo=" + orderNo + "&amount=" + money(amount));
		});
		s.htmlPage("/hipos/payTransaction", r -> {
			JSONObject order = a.orders.get(r.param("orderNo"));
			if (order == null) {
				return html("订单不存在", "");
			}
			if (!gatewayPaid) {
				return html("支付未完成：本机不能付款，订单" + r.param("orderNo") + "未支付", "");
			}
			if (!order.getBoolean("paid")) {
				order.put("paid", true);
				a.change(order.getInt("user"), 2, order.getDouble("amount"));
			}
			return html("支付成功", "<meta http-equiv=\"refresh\" content=\"0;url=/hipos/myPageReturnUrl?orderNo="
					+ r.param("orderNo") + "\">");
		});
		s.htmlPage("/hipos/myPageReturnUrl", r -> html("支付完成，正在返回", ""));
		s.route("/walletRecord/findWalletRecordList.do", r -> StubServer.page(r, a.records.getOrDefault(a.id(r), new ArrayList<>())));

		// 银行卡：持卡人姓名、身份证号取自司机认证；开户行按卡号前 6 位查
		s.route("/bill/getDriverBankInfo.do", r -> {
			int id = a.id(r);
			JSONObject driver = s.auth.drivers.get(id);
			JSONObject card = a.cards.get(id);
			return StubServer.ok().put("result", new JSONObject()
					.put("name", driver == null ? "" : driver.optString("driverName"))
					.put("idCard", driver == null ? "" : driver.optString("driverIdCardNumber"))
					.put("bankNo", card == null ? "" : card.getString("bankNo"))
					.put("openAccount", card == null ? "" : card.getString("openAccount")));
		});
		s.route("/bill/getOpenCount.do", r -> {
			a.id(r);
			String no = r.param("bankCardNumber");
			return StubServer.ok().put("result", new JSONObject()
					.put("openingBank", no.length() < 6 ? "" : a.banks.optString(no.substring(0, 6))));
		});
		s.route("/bill/getReservePhoneCode.do", r -> {
			a.id(r);
			if (!r.param("reserverPhone").matches("1\\d{10}")) {
				return StubServer.fail("预留手机号有误");
			}
			s.sendSmsCode(r.param("reserverPhone"));
			return StubServer.ok();
		});
		// 绑定（更换）银行卡：第一步直接提交 openingBank；短信一步另带 verCode 和 openAccount
		s.route("/bill/checkReservePhoneCode.do", r -> {
			JSONObject user = r.driver();
			String bank = r.param(r.params.containsKey("verCode") ? "openAccount" : "openingBank");
			if (r.params.containsKey("verCode") && !s.checkSmsCode(r.param("reserverPhone"), r.param("verCode"))) {
				return StubServer.fail("验证码错误");
			}
			if (!r.param("bankNo").matches("\\d{15,19}")) {
				return StubServer.fail("银行卡号有误");
			}
			if (bank.isEmpty()) {
				return StubServer.fail("请输入开户行");
			}
			a.cards.put(user.getInt("id"), new JSONObject().put("bankNo", r.param("bankNo")).put("openAccount", bank)
					.put("reserverPhone", r.param("reserverPhone")));
			user.put("bindBankCheck", true);
			return StubServer.ok();
		});

		// 提现：钱包里的对话框提到绑定的卡；提现表单（WithDrawalsActivity）自填收款账户
		s.route("/bill/withdrawMoney.do", r -> {
			int id = a.id(r);
			if (!a.cards.containsKey(id)) {
				return StubServer.fail("请先绑定银行卡");
			}
			return StubServer.ok().put("result", money(a.withdraw(id, amount(r))));
		});
		s.route("/withdraw/withdraw.do", r -> {
			int id = a.id(r);
			for (String name : Arrays.asList("bankName", "bankAccount", "payeeName")) {
				if (r.param(name).trim().isEmpty()) {
					return StubServer.fail("请填写收款账户");
				}
			}
			a.withdraw(id, amount(r));
			return StubServer.ok();
		});

		// 结算单据：未申请的按确认时间（RECGENTIME）的月份筛选，已申请的按申请时间的月份
		s.route("/billWithdraw/BillNoWithdraw.do", r -> StubServer.page(r, a.bills(a.id(r), false, r.param("selectTime"))));
		s.route("/billWithdraw/BillYesWithdraw.do",
				r -> StubServer.page(r, a.bills(a.id(r), true, r.param("selectApplyTime"))));
		s.route("/billWithdraw/BankShow.do", r -> {
			JSONObject card = a.cards.get(a.id(r));
			if (card == null) {
				return StubServer.fail("请先绑定银行卡");
			}
			return StubServer.ok().put("openAccount", card.getString("openAccount")).put("bankNo", card.getString("bankNo"));
		});
		s.route("/billWithdraw/BillapplyMoney.do", r -> {
			List<JSONObject> open = a.bills(a.id(r), false, "");
			List<String> ids = Arrays.asList(r.param("IDS").split(","));
			for (String billId : ids) {
				if (open.stream().noneMatch(b -> b.optString("ID").equals(billId))) {
					return StubServer.fail("单据" + billId + "不存在或已申请");
				}
			}
			if (!a.cards.containsKey(a.id(r))) {
				return StubServer.fail("请先绑定银行卡");
			}
			for (String billId : ids) {
				a.applied.put(billId, now());
			}
			return StubServer.ok();
		});
	}

	private int id(StubServer.Req r) throws Exception {
		return r.driver().getInt("id");
	}

	/** 司机的单据：已申请或未申请，时间（申请时间或确认时间）以 month（yyyy-MM，"" 为全部）开头 */
	private List<JSONObject> bills(int id, boolean isApplied, String month) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject bill : bills.getOrDefault(id, new ArrayList<>())) {
			String applyTime = applied.get(bill.optString("ID"));
			String time = isApplied ? applyTime : bill.optString("RECGENTIME");
			if ((applyTime != null) == isApplied && time.startsWith(month)) {
				rows.add(bill);
			}
		}
		return rows;
	}

	/** 提现：金额大于 0 且不超过余额，记一笔审核中的提现流水 */
	private double withdraw(int id, double amount) throws Exception {
		if (amount <= 0) {
			throw new StubServer.Fail("提现金额有误");
		}
		if (amount > balances.getOrDefault(id, 0.0)) {
			throw new StubServer.Fail("余额不足");
		}
		change(id, 3, -amount);
		return amount;
	}

	/** 余额变动 amount，记一笔流水：busType 2 充值（成功）、3 提现（审核中） */
	private void change(int id, int busType, double amount) throws JSONException {
		balances.put(id, Math.round((balances.getOrDefault(id, 0.0) + amount) * 100) / 100.0);
		records.computeIfAbsent(id, k -> new ArrayList<>()).add(0, new JSONObject().put("SERIALNO", "TX" + System.currentTimeMillis() + (++serial))
				.put("CREATEDTIME", now()).put("BUSTYPE", String.valueOf(busType)).put("FLAG", busType == 2 ? "1" : "3")
				.put("TYPE", amount > 0 ? "1" : "2").put("AMOUNT", money(Math.abs(amount))));
	}

	private static double amount(StubServer.Req r) throws StubServer.Fail {
		try {
			return Double.parseDouble(r.param("amount"));
		} catch (NumberFormatException e) {
			throw new StubServer.Fail("金额有误");
		}
	}

	private static String money(double amount) {
		return String.format("%.2f", amount);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String html(String text, String head) {
		return "<html><head><meta charset=\"UTF-8\">" + head + "<title>网关支付</title></head><body><p>" + text
				+ "</p></body></html>";
	}
}
