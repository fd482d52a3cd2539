/*
 * 替身：后台服务器的验证码登录、设置登录密码、注册、忘记密码接口（/session/...、/regist/...、/user/setLoginPassword.do）。
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

class LoginApi {

	/** 验证码的有效期 */
	static final long CODE_MILLIS = 5 * 60 * 1000;

	private final StubServer s;
	private final Map<String, Long> sentAt = new HashMap<>(); // 手机号 → 验证码发出的时刻；用完即删

	private LoginApi(StubServer s) {
		this.s = s;
	}

	static void register(StubServer s) {
		LoginApi a = new LoginApi(s);
		// 验证码登录：已注册的手机号，签名须符
		s.route("/session/getValicodeForLogin.do", r -> a.send(r, r.param("phoneNum"), true));
		s.route("/session/loginPhoneCode.do", r -> {
			JSONObject user = a.byMobile(r.param("phoneNum"), true);
			a.check(r.param("phoneNum"), r.param("valideCode"), true);
			r.login(user);
			return StubServer.loginFields(user, StubServer.ok());
		});
		// 验证码登录后设置登录密码（只给还没有密码的司机）
		s.route("/user/setLoginPassword.do", r -> {
			JSONObject user = r.driver();
			if (!user.optString("password").isEmpty()) {
				return StubServer.fail("登录密码已设置");
			}
			return a.setPassword(user, r.param("password"), r.param("passwordAffirm"));
		});
		// 注册：手机号未注册；验证码在下一步和提交时各查一次
		s.route("/regist/getValicodeForRegist.do", r -> a.send(r, r.param("regeditMobile"), false));
		s.route("/regist/preRegistDriver.do", r -> {
			a.byMobile(r.param("regeditMobile"), false);
			a.check(r.param("regeditMobile"), r.param("valicode"), false);
			return StubServer.ok();
		});
		s.route("/regist/registDriver.do", r -> {
			String mobile = r.param("regeditMobile");
			a.byMobile(mobile, false);
			if (s.findUser(r.param("userCode")) != null) {
				return StubServer.fail("该账户名已被使用");
			}
			if (r.param("pwd").length() < 6) {
				return StubServer.fail("密码不能少于6位");
			}
			a.check(mobile, r.param("valicode"), true);
			JSONObject user = s.addUser(new JSONObject().put("staffId", r.param("userCode"))
					.put("password", r.param("pwd")).put("mobile", mobile).put("entityname", "driver_" + mobile)
					.put("invitationCode", r.param("invitationCode")));
			user.put("syscode", String.format("D%06d", 100000 + user.getInt("id")));
			return StubServer.ok();
		});
		// 忘记密码：已注册的手机号
		s.route("/session/getValicodeForForgetPwd.do", r -> a.send(r, r.param("regeditMobile"), true));
		s.route("/session/preForgetPwd.do", r -> {
			a.byMobile(r.param("regeditMobile"), true);
			a.check(r.param("regeditMobile"), r.param("valicode"), false);
			return StubServer.ok();
		});
		s.route("/session/forgetPwd.do", r -> {
			JSONObject user = a.byMobile(r.param("regeditMobile"), true);
			a.check(r.param("regeditMobile"), r.param("valicode"), false);
			JSONObject reply = a.setPassword(user, r.param("pwd"), r.param("confirmPwd"));
			a.sentAt.remove(r.param("regeditMobile"));
			return reply;
		});
	}

	/** 手机号 mobile 的用户；registered 为 false 时要求尚未注册 */
	private JSONObject byMobile(String mobile, boolean registered) throws StubServer.Fail {
		JSONObject user = s.findUser(mobile);
		if (user != null && !mobile.equals(user.optString("mobile"))) {
			user = null;
		}
		if (registered && user == null) {
			throw new StubServer.Fail("该手机号尚未注册");
		}
		if (!registered && user != null) {
			throw new StubServer.Fail("该手机号已注册");
		}
		return user;
	}

	/** 查签名和手机号，发验证码 */
	private JSONObject send(StubServer.Req r, String mobile, boolean registered) throws Exception {
		if (!s.checkSign(r, mobile)) {
			return StubServer.fail("签名错误");
		}
		byMobile(mobile, registered);
		s.sendSmsCode(mobile);
		sentAt.put(mobile, System.currentTimeMillis());
		return StubServer.ok();
	}

	/** 验证码须是发给 mobile 的、未过期；use 为 true 时用掉它 */
	private void check(String mobile, String code, boolean use) throws StubServer.Fail {
		Long at = sentAt.get(mobile);
		if (at == null || !s.checkSmsCode(mobile, code)) {
			throw new StubServer.Fail("验证码错误");
		}
		if (System.currentTimeMillis() - at > CODE_MILLIS) {
			throw new StubServer.Fail("验证码已过期，请重新获取");
		}
		if (use) {
			sentAt.remove(mobile);
		}
	}

	private JSONObject setPassword(JSONObject user, String password, String confirm) throws JSONException {
		if (password.length() < 6) {
			return StubServer.fail("密码不能少于6位");
		}
		if (!password.equals(confirm)) {
			return StubServer.fail("两次输入的密码不一致");
		}
		user.put("password", password).put("isNotSetPassWord", 0);
		return StubServer.ok();
	}
}
