/*
 * 替身：本应用的后台服务器（stand-in for the app's backend server）。
 * 在本机 127.0.0.1 上以 NanoHTTPD 应答应用调用的接口，状态保存在内存里；应用自己不产生的数据
 * 来自类路径上的种子文件 seed/<区域>.json。各区域的接口在自己的类里登记（见 registerAreas）。
 */
package stubserver;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class StubServer {

	/** 一个接口的处理：读请求，返回回复（SessionId 由服务器补上） */
	public interface Handler {
		JSONObject handle(Req r) throws Exception;
	}

	/** 网页的处理：读请求，返回 HTML（如支付网关页） */
	public interface PageHandler {
		String handle(Req r) throws Exception;
	}

	/** 处理中抛出：回复 success:false 和 msg */
	public static class Fail extends Exception {
		public Fail(String msg) {
			super(msg);
		}
	}

	/** 未登录时的 msg，应用拿它和 R.string.trip_notlogin 比较 */
	public static final String NOT_LOGGED_IN = "请先登录";

	/** 登录回复（LR）里给应用的用户字段 */
	public static final String[] LOGIN_FIELDS = { "syscode", "opCompany", "entityname", "staffId", "mobile",
			"headImgUrl", "isNeedTrack", "createdFlag", "bindBankCheck", "isLimitStatus", "authticationFlagTotal",
			"authticationFlagInfo", "authticationFlagVehicle", "isNotSetPassWord" };

	private final NanoHTTPD http;
	private final Random random = new Random();
	private final Map<String, Handler> routes = new HashMap<>();
	private final Map<String, PageHandler> pages = new HashMap<>();
	private final List<JSONObject> users = new ArrayList<>();
	private final Map<String, JSONObject> sessions = new HashMap<>(); // 已登录的会话 id → 用户；其余会话未登录
	private final Map<String, String> smsCodes = new HashMap<>(); // 手机号 → 最近发出的验证码
	private final Map<String, byte[]> pictures = new HashMap<>(); // 上传的图片，/pic/<名字>
	private final Map<String, byte[]> apks = new HashMap<>(); // 安装包，/apk/<名字>
	private String appSignKey;
	private JSONObject version;
	/** 轨迹服务器存下的位置（测试读） */
	public TrackApi track;
	/** 认证区域：司机的认证记录（钱包的持卡人姓名、身份证号取自它） */
	public AuthApi auth;

	public StubServer(int port) {
		http = new NanoHTTPD("127.0.0.1", port) {
			@Override
			public Response serve(IHTTPSession session) {
				return StubServer.this.serve(session);
			}
		};
		reset();
	}

	/** 各区域登记自己的接口：加一个区域就在这里加一行 */
	private void registerAreas() throws JSONException {
		SessionApi.register(this);
		LoginApi.register(this);
		track = TrackApi.register(this);
		SettingApi.register(this);
		FinanceApi.register(this);
		RelatedApi.register(this);
		OrderApi.register(this);
		auth = AuthApi.register(this);
		WalletApi.register(this);
		GoodsApi.register(this);
		LineApi.register(this);
	}

	/** 回到种子数据的状态：清空会话、验证码、图片，重读种子，重新登记各区域（区域的状态随之重建） */
	public synchronized void reset() {
		routes.clear();
		pages.clear();
		users.clear();
		sessions.clear();
		smsCodes.clear();
		pictures.clear();
		apks.clear();
		try {
			JSONObject seed = seed("session");
			appSignKey = seed.getString("appSignKey");
			version = seed.getJSONObject("version");
			for (JSONObject user : list(seed.getJSONArray("users"))) {
				addUser(user);
			}
			registerAreas();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public void start() {
		try {
			http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		} catch (IOException e) {
			throw new UncheckedIOException("port " + port(), e);
		}
		System.out.println("[stubserver] listening on " + baseUrl());
	}

	public void stop() {
		http.stop();
	}

	public int port() {
		return http.getListeningPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	/** 登记接口 path（如 "/session/checkLogin.do"） */
	public synchronized void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	/** 登记网页 path：回复 handler 给出的 HTML */
	public synchronized void htmlPage(String path, PageHandler handler) {
		pages.put(path, handler);
	}

	/** 类路径上的种子文件 seed/<area>.json */
	public static JSONObject seed(String area) throws JSONException {
		try (InputStream in = StubServer.class.getResourceAsStream("/seed/" + area + ".json")) {
			if (in == null) {
				throw new IllegalStateException("no seed/" + area + ".json on the class path");
			}
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// ---- 回复 ----

	public static JSONObject ok() throws JSONException {
		return new JSONObject().put("success", true);
	}

	public static JSONObject fail(String msg) throws JSONException {
		return new JSONObject().put("success", false).put("msg", msg);
	}

	/** 列表的一页：按请求的 pageSize（默认 10）、currentPage（从 1 起）从 rows 中取 */
	public static JSONObject page(Req r, List<JSONObject> rows) throws JSONException {
		int size = Math.max(1, r.intParam("pageSize", 10));
		int current = Math.max(1, r.intParam("currentPage", 1));
		JSONArray result = new JSONArray();
		for (int i = (current - 1) * size; i < Math.min(rows.size(), current * size); i++) {
			result.put(rows.get(i));
		}
		return ok().put("pageSize", size).put("currentPage", current)
				.put("countPage", (rows.size() + size - 1) / size).put("result", result);
	}

	/** 种子里的一列行（null 为空列表） */
	public static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			rows.add(array.getJSONObject(i));
		}
		return rows;
	}

	/** 种子里按用户 id 分的行：{"<id>": [行, …]} */
	public static Map<Integer, List<JSONObject>> listsByUser(JSONObject byUser) throws JSONException {
		Map<Integer, List<JSONObject>> lists = new HashMap<>();
		for (Iterator<String> ids = byUser.keys(); ids.hasNext();) {
			String id = ids.next();
			lists.put(Integer.valueOf(id), list(byUser.getJSONArray(id)));
		}
		return lists;
	}

	/** 把用户的登录字段（LOGIN_FIELDS）放进回复 reply */
	public static JSONObject loginFields(JSONObject user, JSONObject reply) throws JSONException {
		for (String key : LOGIN_FIELDS) {
			reply.put(key, user.get(key));
		}
		return reply;
	}

	// ---- 用户、验证码、签名 ----

	/** 司机账户，字段同 LOGIN_FIELDS，另有 id（整数）和 password（"" 表示未设） */
	public synchronized List<JSONObject> users() {
		return users;
	}

	/** 按账户名（staffId）或手机号找用户，没有则 null */
	public synchronized JSONObject findUser(String accountOrMobile) {
		for (JSONObject u : users) {
			if (!accountOrMobile.isEmpty() && (accountOrMobile.equals(u.optString("staffId"))
					|| accountOrMobile.equals(u.optString("mobile")))) {
				return u;
			}
		}
		return null;
	}

	/** 加一个用户：给它下一个 id，缺的登录字段取空值（isNotSetPassWord 按 password 是否为空） */
	public synchronized JSONObject addUser(JSONObject user) throws JSONException {
		user.put("id", users.isEmpty() ? 1 : users.get(users.size() - 1).getInt("id") + 1);
		user.put("password", user.optString("password"));
		user.put("isNotSetPassWord", user.optInt("isNotSetPassWord", user.getString("password").isEmpty() ? 1 : 0));
		for (String key : LOGIN_FIELDS) {
			if (!user.has(key)) {
				Object flag = key.startsWith("authticationFlag") ? (Object) 0 : (Object) false;
				user.put(key, key.matches("is.*|.*Flag|.*Check|authticationFlag.*") ? flag : "");
			}
		}
		users.add(user);
		return user;
	}

	/** 测试用：给账户名或手机号为 account 的用户开一个已登录的会话，返回其 SessionId */
	public synchronized String loginSession(String account) {
		JSONObject user = findUser(account);
		if (user == null) {
			throw new IllegalArgumentException("no user " + account);
		}
		String id = newSessionId();
		sessions.put(id, user);
		return id;
	}

	/** 给 phone 发一个新的 6 位验证码（写进服务器日志） */
	public synchronized String sendSmsCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("[stubserver] SMS to " + phone + ": " + code);
		return code;
	}

	/** phone 最近收到的验证码，没有则 null */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	public synchronized boolean checkSmsCode(String phone, String code) {
		return code.equals(smsCodes.get(phone));
	}

	/** 短信接口的签名：参数 appSignKey == MD5(phone + 服务器的 appSignKey + 参数 timestamp) */
	public synchronized boolean checkSign(Req r, String phone) {
		return md5(phone + appSignKey + r.param("timestamp")).equals(r.param("appSignKey"));
	}

	public synchronized String appSignKey() {
		return appSignKey;
	}

	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- 版本、安装包、图片 ----

	/** 服务器宣布的版本（versionDriver、urlDriver、contentDriver 等回复字段），测试可以改 */
	public synchronized JSONObject version() {
		return version;
	}

	/** 测试用：宣布新版本 versionName，安装包内容为 apk（null 则不提供，下载得 404） */
	public synchronized void setLatestVersion(String versionName, byte[] apk) throws JSONException {
		String name = "ynhsj-" + versionName + ".apk";
		version.put("versionDriver", versionName).put("urlDriver", "/" + name);
		if (apk != null) {
			apks.put(name, apk);
		}
	}

	/** 存一张图片，返回它在 /pic/ 下的名字（像真服务器那样以 "rBD-" 开头：重新认证据此不重发下载来的图片） */
	public synchronized String storePicture(byte[] data, String originalName) {
		int dot = originalName.lastIndexOf('.');
		String name = "rBD-" + UUID.randomUUID().toString().replace("-", "")
				+ (dot >= 0 ? originalName.substring(dot).toLowerCase() : ".jpg");
		pictures.put(name, data);
		return name;
	}

	/** 存的图片，或类路径上 pic/<name> 的种子图片，没有则 null */
	public synchronized byte[] picture(String name) {
		byte[] data = pictures.get(name);
		if (data != null || name.contains("..")) {
			return data;
		}
		try (InputStream in = StubServer.class.getResourceAsStream("/pic/" + name)) {
			return in == null ? null : in.readAllBytes();
		} catch (IOException e) {
			return null;
		}
	}

	// ---- 请求 ----

	/** 一个请求：路径、参数（上传的文件其值为存下的图片名）、会话 */
	public final class Req {
		public final String path;
		public final Map<String, String> params;
		private String sessionId;

		Req(String path, Map<String, String> params) {
			this.path = path;
			this.params = params;
			sessionId = param("SessionId");
		}

		/** 参数值，没有则 "" */
		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		public int intParam(String name, int defaultValue) {
			try {
				return Integer.parseInt(param(name).trim());
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}

		public double doubleParam(String name, double defaultValue) {
			try {
				return Double.parseDouble(param(name));
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}

		public String sessionId() {
			return sessionId;
		}

		/** 换一个新的会话 id（回复带回它） */
		public void newSession() {
			sessionId = newSessionId();
		}

		/** 会话里登录的用户，未登录则 null */
		public JSONObject user() {
			return sessions.get(sessionId);
		}

		/** 需要登录的接口用它取用户；未登录则回复 "请先登录" */
		public JSONObject driver() throws Fail {
			JSONObject user = user();
			if (user == null) {
				throw new Fail(NOT_LOGGED_IN);
			}
			return user;
		}

		/** 本会话登录为 user；调用方没有会话时先开一个新的 */
		public void login(JSONObject user) {
			if (sessionId.isEmpty()) {
				newSession();
			}
			sessions.put(sessionId, user);
		}

		public void logout() {
			sessions.remove(sessionId);
		}
	}

	private String newSessionId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
		String path = session.getUri();
		try {
			if (path.startsWith("/pic/") || path.startsWith("/apk/")) {
				byte[] data;
				synchronized (this) {
					data = path.startsWith("/pic/") ? picture(path.substring(5)) : apks.get(path.substring(5));
				}
				if (data == null) {
					return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT,
							"not found: " + path);
				}
				return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK,
						NanoHTTPD.getMimeTypeForFile(path), new ByteArrayInputStream(data), data.length);
			}
			Map<String, String> files = new HashMap<>();
			String type = session.getHeaders().get("content-type");
			byte[] multipart = type != null && type.startsWith("multipart/form-data")
					? readN(session.getInputStream(), Integer.parseInt(session.getHeaders().get("content-length"))) : null;
			if ("chunked".equals(session.getHeaders().get("transfer-encoding"))) {
				files.put("postData", readChunked(session.getInputStream())); // NanoHTTPD 只按 content-length 读正文
			} else if (multipart == null) {
				session.parseBody(files);
			}
			Map<String, String> params = new HashMap<>();
			for (Map.Entry<String, List<String>> param : session.getParameters().entrySet()) {
				params.put(param.getKey(), param.getValue().isEmpty() ? "" : param.getValue().get(0));
			}
			synchronized (this) {
				if (multipart != null) {
					multipart(multipart, type, params);
				}
				// 其余请求的正文 NanoHTTPD 存成临时文件：无文件名的是文字参数
				for (Map.Entry<String, String> file : files.entrySet()) {
					if (file.getKey().equals("postData")) {
						// 非表单的正文（原文）：JSON 对象的字段当作参数
						if (file.getValue().startsWith("{")) {
							JSONObject body = new JSONObject(file.getValue());
							for (Iterator<String> keys = body.keys(); keys.hasNext();) {
								String key = keys.next();
								params.put(key, body.optString(key));
							}
						}
						continue;
					}
					// 空的部分（如值为 "" 的文字参数）NanoHTTPD 不存文件，路径为 ""
					byte[] data = file.getValue().isEmpty() ? new byte[0] : Files.readAllBytes(Paths.get(file.getValue()));
					String fileName = params.get(file.getKey());
					params.put(file.getKey(), fileName == null || fileName.isEmpty()
							? new String(data, StandardCharsets.UTF_8) : storePicture(data, fileName));
				}
				if (pages.containsKey(path)) {
					return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/html; charset=UTF-8",
							pages.get(path).handle(new Req(path, params)));
				}
				Handler handler = routes.get(path);
				if (handler == null) {
					System.out.println("[stubserver] no endpoint " + path + " " + params);
					return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT,
							"no endpoint " + path);
				}
				Req r = new Req(path, params);
				JSONObject reply;
				try {
					reply = handler.handle(r);
				} catch (Fail f) {
					reply = fail(f.getMessage());
				}
				reply.put("SessionId", r.sessionId);
				String text = reply.toString();
				System.out.println("[stubserver] " + path + " " + params + " -> "
						+ (text.length() > 300 ? text.substring(0, 300) + "…" : text));
				return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json; charset=UTF-8",
						text);
			}
		} catch (Exception e) {
			System.out.println("[stubserver] " + path + " failed");
			e.printStackTrace(System.out);
			return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT,
					e.toString());
		}
	}

	/** 分块传送的正文（如 JSON 流式上传）：逐块读到末尾的空块 */
	private static String readChunked(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
			byte[] chunk = new byte[size];
			new DataInputStream(in).readFully(chunk);
			out.write(chunk);
		}
		readLine(in);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c; (c = in.read()) >= 0 && c != '\n';) {
			line.append((char) c);
		}
		return line.toString();
	}

	/**
	 * 多部分表单自己解析（NanoHTTPD 给第二个起的文件部分的名字加序号，file_6 会成 file_63）：
	 * 文字参数按 UTF-8，文件存进图片库，参数值为存下的名字
	 */
	private void multipart(byte[] body, String type, Map<String, String> params) {
		String text = new String(body, StandardCharsets.ISO_8859_1); // 一字节一字符，下标即字节位置
		String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		for (int start = text.indexOf(boundary), next; start >= 0; start = next) {
			next = text.indexOf(boundary, start + boundary.length());
			int headerEnd = text.indexOf("\r\n\r\n", start);
			if (next < 0 || headerEnd < 0 || headerEnd > next) {
				break;
			}
			String headers = new String(text.substring(start, headerEnd).getBytes(StandardCharsets.ISO_8859_1),
					StandardCharsets.UTF_8);
			byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
			java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (name.find()) {
				params.put(name.group(1), file.find() && !file.group(1).isEmpty() ? storePicture(data, file.group(1))
						: new String(data, StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] readN(InputStream in, int length) throws IOException {
		byte[] data = new byte[length];
		for (int n = 0, r; n < length && (r = in.read(data, n, length - n)) > 0; n += r) {
		}
		return data;
	}
}
