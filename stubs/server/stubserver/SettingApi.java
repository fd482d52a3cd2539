/*
 * 替身：后台服务器的设置接口（账户名、换绑手机、修改登录密码、退出登录）。
 */
package stubserver;

import org.json.JSONObject;

class SettingApi {

	static void register(final StubServer s) {
		// 账户名只能设一次（设置界面只在未设时提供），不能与别人的重复
		s.route("/user/setUserName.do", r -> {
			JSONObject user = r.driver();
			String name = r.param("userName");
			if (!user.optString("staffId").isEmpty()) {
				return StubServer.fail("账户名已设置，不能修改");
			}
			if (s.findUser(name) != null) {
				return StubServer.fail("该账户名已被使用");
			}
			user.put("staffId", name);
			return StubServer.ok();
		});
		s.route("/user/getValicodeForChangeMobileDriver.do", r -> {
			r.driver();
			String mobile = r.param("newMobile");
			if (s.findUser(mobile) != null) {
				return StubServer.fail("该手机号已被使用");
			}
			s.sendSmsCode(mobile);
			return StubServer.ok();
		});
		s.route("/user/changeMobileDriver.do", r -> {
			JSONObject user = r.driver();
			String mobile = r.param("newMobile");
			if (!s.checkSmsCode(mobile, r.param("valicode"))) {
				return StubServer.fail("验证码错误");
			}
			if (s.findUser(mobile) != null) {
				return StubServer.fail("该手机号已被使用");
			}
			user.put("mobile", mobile);
			return StubServer.ok();
		});
		s.route("/user/changePwd.do", r -> {
			JSONObject user = r.driver();
			if (!user.optString("password").equals(r.param("oldPwd"))) {
				return StubServer.fail("原密码错误");
			}
			if (r.param("newPwd").length() < 6 || !r.param("newPwd").equals(r.param("comfirmPwd"))) {
				return StubServer.fail("新密码不合要求或两次输入不一致");
			}
			user.put("password", r.param("newPwd"));
			return StubServer.ok();
		});
		s.route("/session/loginout.do", r -> {
			r.logout();
			return StubServer.ok();
		});
	}
}
