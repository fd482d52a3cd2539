/*
 * 替身：后台服务器的会话与版本接口（/version/getLatestVersion.do、/session/checkLogin.do、/session/loginDriver.do）。
 */
package stubserver;

import org.json.JSONObject;

import java.util.Iterator;

class SessionApi {

	static void register(final StubServer s) {
		// 版本检查：带回宣布的版本和签名密钥；调用方没有会话时发一个新的
		s.route("/version/getLatestVersion.do", r -> {
			if (r.sessionId().isEmpty()) {
				r.newSession();
			}
			JSONObject reply = StubServer.ok().put("appSignKey", s.appSignKey());
			for (Iterator<String> keys = s.version().keys(); keys.hasNext();) {
				String key = keys.next();
				reply.put(key, s.version().get(key));
			}
			return reply;
		});
		// 登录状态以 isLogin 回答；success 不为 true：调用方在非 "true" 的分支里读它（如 SetusernameActivity），
		// 未登录时 msg 为 "请先登录"
		s.route("/session/checkLogin.do", r -> {
			JSONObject user = r.user();
			JSONObject reply = user == null ? StubServer.fail(StubServer.NOT_LOGGED_IN)
					: StubServer.loginFields(user, new JSONObject().put("success", false));
			return reply.put("isLogin", user != null);
		});
		// 密码登录：账号或手机号加密码，会话绑定到这个司机
		s.route("/session/loginDriver.do", r -> {
			JSONObject user = s.findUser(r.param("username"));
			if (user == null || user.optString("password").isEmpty()
					|| !user.optString("password").equals(r.param("password"))) {
				return StubServer.fail("账号或密码错误");
			}
			r.login(user);
			return StubServer.loginFields(user, StubServer.ok());
		});
	}
}
