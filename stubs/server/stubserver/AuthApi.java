/*
 * 替身：后台服务器的认证接口（司机实名认证、车辆认证的查询与提交，身份证号查重，定位激活，
 * 车辆查询、关联与取消关联，头像上传）。
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds all auth state in memory, loaded from the seed named auth. drivers and vehicles are keyed
 * by user id, and cars holds the same vehicle objects plus the seed's other cars, so an edit made
 * through either one shows in both. Routes write the authticationFlag fields on the user object,
 * and flags then recomputes the total. No route here moves a record to auditFlag 1 or 3, so
 * submissions stay at 2.
 */
public class AuthApi {

	/** 车辆查询的 status：0 其他司机的专属车辆 1 可关联 2 没有（或是自己的） 3 审核中 5 认证失败 */
	private static final String[] STATUS_MSG = { "该车辆为其他司机的专属车辆,请创建自己的车辆！", "", "车辆不存在！",
			"该车辆认证审核中，无法关联！", "", "该车辆认证失败， 无法关联！" };

	/** 用户 id → 司机认证记录、车辆认证记录（auditFlag：0 未认证 1 成功 2 认证中 3 失败） */
	public final Map<Integer, JSONObject> drivers = new HashMap<>();
	public final Map<Integer, JSONObject> vehicles = new HashMap<>();
	/** 所有车辆（司机自建的和种子里别人的），按车牌查 */
	final List<JSONObject> cars = new ArrayList<>();

	static AuthApi register(StubServer s) throws JSONException {
		AuthApi a = new AuthApi();
		JSONObject seed = StubServer.seed("auth");
		a.load(seed.getJSONObject("drivers"), a.drivers);
		a.load(seed.getJSONObject("vehicles"), a.vehicles);
		a.cars.addAll(a.vehicles.values());
		a.cars.addAll(StubServer.list(seed.getJSONArray("cars")));
		s.route("/auth/queryIndividualInfoAuth.do", r -> {
			JSONObject d = a.drivers.get(r.driver().getInt("id"));
			// 旧的实名认证、信息展示界面读顶层的 RegeditIdCardName 等
			return d == null ? StubServer.ok() : StubServer.ok().put("result", d).put("RegeditIdCardName", d.get("driverName"))
					.put("RegeditIdCardNumber", d.get("driverIdCardNumber")).put("OpNotes", d.get("auditNote"))
					.put("FileName", d.get("driverIdCardPicFront"));
		});
		// 回复既有 result（车辆详情、我的、位置上传读 result.*），也有顶层的 VehicleSort、Lenghts、NuclearPayload（发布线路读）
		// 和旧的车辆认证、信息展示界面读的 VehicleId 等
		s.route("/auth/queryIndividualVehicleAuth.do", r -> {
			JSONObject car = a.vehicles.get(r.driver().getInt("id"));
			if (car == null) {
				return StubServer.ok();
			}
			return StubServer.ok().put("result", car).put("VehicleSort", car.optString("vehicleSort"))
					.put("Lenghts", car.optString("lenghts")).put("NuclearPayload", car.optString("nuclearPayload"))
					.put("VehicleId", car.get("vehicleId")).put("DrivingLicence", car.get("drivingLicence"))
					.put("OpNotes", car.get("auditNote"));
		});
		s.route("/driver/checkIdcardNumberByDriver.do", r -> {
			a.checkIdCard(r.driver(), r.param("driverIdCardNumber"));
			return StubServer.ok();
		});
		// 实名认证：未认证或认证失败时可提交；file_1 驾驶证 file_2 身份证反面 file_6 身份证正面 file_3~5 资质证书，只换传来的
		s.route("/auth/individualInfoAuth.do", r -> {
			JSONObject user = r.driver();
			JSONObject d = a.drivers.get(user.getInt("id"));
			if (d != null && (d.optInt("auditFlag") == 1 || d.optInt("auditFlag") == 2)) {
				throw new StubServer.Fail("实名认证已通过或正在审核，无法修改！");
			}
			a.checkIdCard(user, r.param("driverIdCardNumber"));
			if (d == null) {
				d = new JSONObject().put("id", 100 + user.getInt("id")).put("locationFlag", 2);
			}
			for (String key : new String[] { "driverName", "driverPhone", "driverIdCardNumber", "driverDrivingLicense",
					"driverCatchBeginLincence", "driverLicenseValidateStrat", "driverLicenseValidateEnd" }) {
				d.put(key, r.param(key));
			}
			String[] pics = { "driverLicensePicUrl", "driverIdCardPic", "driverJobSeniorityPic1", "driverJobSeniorityPic2",
					"driverJobSeniorityPic3", "driverIdCardPicFront" };
			for (int i = 0; i < pics.length; i++) {
				String file = r.param("file_" + (i + 1));
				d.put(pics[i], file.isEmpty() ? d.optString(pics[i]) : file);
			}
			if (d.getString("driverLicensePicUrl").isEmpty() || d.getString("driverIdCardPic").isEmpty()
					|| d.getString("driverIdCardPicFront").isEmpty()) {
				throw new StubServer.Fail("请上传身份证和驾驶证图片！");
			}
			a.drivers.put(user.getInt("id"), d.put("auditFlag", 2).put("auditNote", ""));
			flags(user.put("authticationFlagInfo", 2));
			return StubServer.ok();
		});
		// 定位激活：未激活或激活失败时发起，状态变为激活中
		s.route("/cartrack/orderAndActivateLocation.do", r -> {
			JSONObject d = a.drivers.get(r.driver().getInt("id"));
			if (d == null) {
				throw new StubServer.Fail("请先完成实名认证！");
			}
			if (d.optInt("locationFlag") == 1 || d.optInt("locationFlag") == 3) {
				throw new StubServer.Fail("定位已激活或正在激活！");
			}
			d.put("locationFlag", 3);
			return StubServer.ok();
		});
		s.route("/vehicle/findVehicleIsExist.do", r -> StubServer.ok().put("status",
				a.status(s, a.car(r.param("vehicleId")), r.driver())));
		s.route("/vehicle/addRelateVehicle.do", r -> {
			JSONObject user = r.driver();
			JSONObject car = a.car(r.param("vehicleId"));
			int status = a.status(s, car, user);
			if (status != 1) {
				throw new StubServer.Fail(STATUS_MSG[status]);
			}
			a.vehicles.put(user.getInt("id"), car);
			flags(user.put("authticationFlagVehicle", car.getInt("auditFlag")));
			return StubServer.ok();
		});
		// 取消关联：只对关联来的（非自建的）车辆
		s.route("/vehicle/cancleRelateVehicle.do", r -> {
			JSONObject user = r.driver();
			JSONObject car = a.vehicles.get(user.getInt("id"));
			if (car == null || !car.optString("id").equals(r.param("Id"))) {
				throw new StubServer.Fail("车辆不存在！");
			}
			if (car.optString("sysCode").equals(user.optString("syscode"))) {
				throw new StubServer.Fail("自建车辆不能取消关联！");
			}
			a.vehicles.remove(user.getInt("id"));
			flags(user.put("authticationFlagVehicle", 0));
			return StubServer.ok();
		});
		// 车辆认证：isUpdate 为 false 时创建（车牌已是可关联的车辆则 isRelated:false，由司机确认关联），
		// 为 true 时修改自建的车辆；未认证或认证失败时可提交，只换传来的图片
		s.route("/auth/individualVehicleAuth.do", r -> {
			JSONObject user = r.driver();
			String plate = r.param("vehicleId").toUpperCase();
			JSONObject mine = a.vehicles.get(user.getInt("id"));
			JSONObject other = a.car(plate);
			boolean own = mine != null && mine.optString("sysCode").equals(user.optString("syscode"));
			if (own && (mine.optInt("auditFlag") == 1 || mine.optInt("auditFlag") == 2)) {
				throw new StubServer.Fail("车辆已认证或正在审核，无法修改！");
			}
			if (other != null && (other != mine || !own)) {
				int status = a.status(s, other, user);
				if (status == 1 && !"true".equals(r.param("isUpdate"))) {
					return StubServer.ok().put("isRelated", false);
				}
				throw new StubServer.Fail(status == 1 || status == 2 ? "该车牌号已被使用！" : STATUS_MSG[status]);
			}
			JSONObject car = "true".equals(r.param("isUpdate")) ? (own ? mine : null) : new JSONObject();
			if (car == null) {
				throw new StubServer.Fail("没有可修改的车辆！");
			}
			if (r.param("drivingLicence").isEmpty() && car.optString("drivingLicence").isEmpty()) {
				throw new StubServer.Fail("请上传行驶证！");
			}
			if (!car.has("id")) {
				// A new car gets id 200 + list size + 1, for example 203 when cars holds two. It
				// also gets the user's syscode, which marks it as self-built for status and
				// cancel.
				a.cars.add(car.put("id", 200 + a.cars.size() + 1).put("sysCode", user.optString("syscode")));
			}
			car.put("vehicleId", plate);
			for (String key : new String[] { "vehicleSort", "lenghts", "drivingLicenceNumber", "trafficInsuranceDate",
					"drivingLicenceTime", "nuclearPayload", "nuclearVolume" }) {
				car.put(key, r.param(key));
			}
			for (String pic : new String[] { "drivingLicence", "trafficInsurance", "transportLicense", "insuranceCardUp",
					"insuranceCardDown" }) {
				car.put(pic, r.param(pic).isEmpty() ? car.optString(pic) : r.param(pic));
			}
			a.vehicles.put(user.getInt("id"), car.put("auditFlag", 2).put("auditNote", ""));
			flags(user.put("authticationFlagVehicle", 2));
			return StubServer.ok().put("isRelated", true);
		});
		s.route("/user/uploadHeadImg.do", r -> {
			JSONObject user = r.driver();
			if (r.param("file").isEmpty()) {
				throw new StubServer.Fail("请选择头像图片！");
			}
			user.put("headImgUrl", r.param("file"));
			return StubServer.ok();
		});
		return a;
	}

	/** 身份证号已被其他司机认证用过 → msg */
	private void checkIdCard(JSONObject user, String number) throws StubServer.Fail {
		for (Map.Entry<Integer, JSONObject> d : drivers.entrySet()) {
			if (d.getKey() != user.optInt("id") && d.getValue().optString("driverIdCardNumber").equalsIgnoreCase(number)) {
				throw new StubServer.Fail("该身份证号已被其他司机使用！");
			}
		}
	}

	/** 总认证标识：实名与车辆都已认证为 1，否则 0 */
	private static void flags(JSONObject user) throws JSONException {
		user.put("authticationFlagTotal",
				user.optInt("authticationFlagInfo") == 1 && user.optInt("authticationFlagVehicle") == 1 ? 1 : 0);
	}

	private JSONObject car(String plate) {
		for (JSONObject car : cars) {
			if (car.optString("vehicleId").equalsIgnoreCase(plate)) {
				return car;
			}
		}
		return null;
	}

	/** 车辆对 user 的查询状态（见 STATUS_MSG）：司机自建的车是其专属，别人的按审核状态 */
	private int status(StubServer s, JSONObject car, JSONObject user) {
		if (car == null || car.optString("sysCode").equals(user.optString("syscode"))) {
			return 2;
		}
		// A car whose sysCode belongs to any known user is that driver's exclusive car, whatever
		// its audit state.
		for (JSONObject u : s.users()) {
			if (u.optString("syscode").equals(car.optString("sysCode"))) {
				return 0;
			}
		}
		int flag = car.optInt("auditFlag");
		// Maps auditFlag to status: 1 gives 1 (linkable), 2 gives 3 (under review), 3 gives 5
		// (failed), and 0 or missing gives 2.
		return flag == 1 ? 1 : flag == 2 ? 3 : flag == 3 ? 5 : 2;
	}

	private void load(JSONObject byUser, Map<Integer, JSONObject> into) throws JSONException {
		for (Iterator<String> ids = byUser.keys(); ids.hasNext();) {
			String id = ids.next();
			into.put(Integer.valueOf(id), byUser.getJSONObject(id));
		}
	}
}
