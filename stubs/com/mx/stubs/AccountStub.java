/*
 * Stands in for the sign-in service (a plain stand-in that lets the app's account code run):
 * login.user.browser-D.example/login2, profile.user.browser-D.example/mx3/query,
 * profile-api.user.browser-D.example/uploadavatar, /modify and /avatar/..., online.user.browser-D.
 * example/set, sns.user.browser-D.example/v1/sns/login, profile-api.user.vendor(-cn).example/register,
 * the SNS sign-in pages of sns.user.cn/global.example and the password page of passport(-cn).example.
 * Requests and answers are framed "ENC:<f>\r\n\r\n" + body, f=1 being AES/ECB/NoPadding (zero
 * filled) with the key that AccountManager uses. Users registered here can sign in; the store is
 * in memory and also checks the keys that the sync stubs are sent.
 */
package com.mx.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

final class AccountStub implements HttpHandler {

	/** The key literal of com.mx.melberio.AccountManager. */
	private static final String AES_KEY = "AES_KEY_PLACEHLD";
	private static final SecureRandom RANDOM = new SecureRandom();

	static final class User {
		int id;
		String account;
		String passwordHash;
		String key;
		String nickname;
		String region;
		String updateTime;
		long onlineMillis;
		long lastOnline;
		final Map<Integer, byte[]> avatars = new HashMap<Integer, byte[]>();
		int avatar;
	}

	private static final Map<String, User> BY_ACCOUNT = new HashMap<String, User>();
	private static final Map<Integer, User> BY_ID = new HashMap<Integer, User>();
	/** SNS tokens handed out by the sign-in pages: "type:id" to key. */
	private static final Map<String, String> SNS_KEYS = new HashMap<String, String>();
	private static int nextId = 1001;

	/** The user whose id and key these are, or null. */
	static synchronized User check(String userId, String key) {
		try {
			User u = BY_ID.get(Integer.valueOf(userId.trim()));
			return u != null && u.key.equals(key) ? u : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The JSON body of a sync request, or null when its hash_key is not the user's key. */
	static JSONObject keyedBody(HttpExchange ex, String userId) throws IOException, JSONException {
		JSONObject in = new JSONObject(new String(StubServer.body(ex), StandardCharsets.UTF_8));
		return check(userId, in.optString("hash_key")) == null ? null : in;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String host = StubServer.host(ex);
		String path = ex.getRequestURI().getPath();
		try {
			synchronized (AccountStub.class) {
				if (path.equals("/login2")) {
					login(ex);
				} else if (path.equals("/mx3/query")) {
					query(ex);
				} else if (path.equals("/uploadavatar")) {
					uploadAvatar(ex);
				} else if (path.equals("/modify")) {
					modify(ex);
				} else if (path.startsWith("/avatar/")) {
					avatar(ex, path);
				} else if (path.equals("/set")) {
					online(ex);
				} else if (path.equals("/v1/sns/login")) {
					snsLogin(ex);
				} else if (path.equals("/register")) {
					register(ex, host);
				} else if (path.equals("/v1/request_token")) {
					snsPage(ex);
				} else if (path.equals("/v1/authorize")) {
					snsAuthorize(ex);
				} else if (path.equals("/new/recover.html")) {
					recover(ex);
				} else {
					StubServer.notFound(ex);
				}
			}
		} catch (JSONException | IllegalArgumentException e) {
			StubServer.text(ex, 400, "bad request: " + e);
		}
	}

	// ---- sign in ----

	/** Body: the frame itself; {account, password (SHA-256 hex), app, ver, device, product_type}. */
	private void login(HttpExchange ex) throws IOException, JSONException {
		Frame f = Frame.parse(StubServer.body(ex));
		JSONObject in = new JSONObject(f.text);
		User u = BY_ACCOUNT.get(in.getString("account").trim().toLowerCase());
		JSONObject out;
		if (u == null) {
			out = new JSONObject().put("result", "102");
		} else if (!u.passwordHash.equalsIgnoreCase(in.getString("password"))) {
			out = new JSONObject().put("result", "103");
		} else {
			out = signedIn(u, in);
		}
		reply(ex, f.encrypted, out);
	}

	/** Body: data=Base64("ENC:0\r\n\r\n" + {sns_id, sns_type, sns_key, app, ver, device, product_type}). */
	private void snsLogin(HttpExchange ex) throws IOException, JSONException {
		Frame f = Frame.parse(Base64.getMimeDecoder().decode(StubServer.form(ex).get("data")));
		JSONObject in = new JSONObject(f.text);
		String sns = in.getInt("sns_type") + ":" + in.getString("sns_id");
		JSONObject out;
		if (!in.getString("sns_key").equals(SNS_KEYS.get(sns))) {
			out = new JSONObject().put("result", "104");
		} else {
			User u = BY_ACCOUNT.get("sns:" + sns);
			if (u == null) {
				u = newUser("sns:" + sns, "", region(in));
				u.nickname = in.getString("sns_id");
			}
			out = signedIn(u, in);
		}
		reply(ex, f.encrypted, out);
	}

	private static JSONObject signedIn(User u, JSONObject in) throws JSONException {
		u.region = region(in);
		return new JSONObject().put("result", "1").put("user_id", String.valueOf(u.id)).put("key", u.key)
				.put("region_domain", u.region).put("maxauth", token(16));
	}

	private static String region(JSONObject in) {
		return "zh-cn".equals(in.optString("product_type")) ? "cn" : "com";
	}

	/** Body: data=Base64(frame of {user_id, key, app, device}); answers the user's profile. */
	private void query(HttpExchange ex) throws IOException, JSONException {
		Frame f = Frame.parse(Base64.getMimeDecoder().decode(StubServer.form(ex).get("data")));
		JSONObject in = new JSONObject(f.text);
		User u = check(in.getString("user_id"), in.getString("key"));
		if (u == null) {
			reply(ex, f.encrypted, new JSONObject().put("result", "105"));
			return;
		}
		long minutes = u.onlineMillis / 60000;
		reply(ex, f.encrypted, new JSONObject().put("result", "1").put("Nickname", u.nickname).put("UpdateTime", u.updateTime)
				.put("AvatarURL", avatarUrl(u, u.avatar)).put("Point", String.valueOf(minutes))
				.put("Grade", String.valueOf(1 + minutes / 600)).put("OnlineTime", String.valueOf(minutes)));
	}

	/** Body: JSON {user_id, key, app, ver, device, status}; status 0 starts a session, 1 goes on. */
	private void online(HttpExchange ex) throws IOException, JSONException {
		JSONObject in = new JSONObject(new String(StubServer.body(ex), StandardCharsets.UTF_8));
		User u = check(in.getString("user_id"), in.getString("key"));
		JSONObject out = new JSONObject().put("user_id", in.getString("user_id"));
		if (u == null) {
			StubServer.json(ex, 200, out.put("result", "105"));
			return;
		}
		long now = System.currentTimeMillis();
		if (in.optInt("status") == 1 && u.lastOnline > 0) {
			u.onlineMillis += Math.min(now - u.lastOnline, 20 * 60000L);
		}
		u.lastOnline = now;
		StubServer.json(ex, 200, out.put("result", "1").put("time_interval", "10"));
	}

	// ---- avatar ----

	/** Form: app, avatar_file (data:image/png;base64,...), device, uid, key (signed). */
	private void uploadAvatar(HttpExchange ex) throws IOException, JSONException {
		Map<String, String> form = StubServer.form(ex);
		User u = checkSigned(form);
		String file = form.get("avatar_file");
		if (u == null || file == null || file.indexOf(',') < 0) {
			StubServer.json(ex, 200, new JSONObject().put("result", "105"));
			return;
		}
		int serial = u.avatars.size() + 1;
		u.avatars.put(serial, Base64.getMimeDecoder().decode(file.substring(file.indexOf(',') + 1)));
		StubServer.json(ex, 200, new JSONObject().put("result", "1").put("avatar_link", avatarUrl(u, serial)));
	}

	/** Form: app, device, uid, key (signed), avatar_link (one the user uploaded). */
	private void modify(HttpExchange ex) throws IOException, JSONException {
		Map<String, String> form = StubServer.form(ex);
		User u = checkSigned(form);
		if (u == null) {
			StubServer.json(ex, 200, new JSONObject().put("code", "1").put("msg", "invalid_key"));
			return;
		}
		String link = form.get("avatar_link");
		for (Integer serial : u.avatars.keySet()) {
			if (avatarUrl(u, serial).equals(link)) {
				u.avatar = serial;
				u.updateTime = now();
				StubServer.json(ex, 200, new JSONObject().put("code", "0").put("msg", "ok"));
				return;
			}
		}
		StubServer.json(ex, 200, new JSONObject().put("code", "1").put("msg", "unknown_avatar"));
	}

	/** /avatar/ID-N.png: upload N of the user, 0 being the picture drawn for a new user. */
	private void avatar(HttpExchange ex, String path) throws IOException {
		String[] p = path.substring("/avatar/".length()).replace(".png", "").split("-");
		User u = p.length == 2 ? BY_ID.get(Integer.valueOf(p[0])) : null;
		byte[] data = u == null ? null : p[1].equals("0") ? Catalogue.icon(u.account, 96) : u.avatars.get(Integer.valueOf(p[1]));
		if (data == null) {
			StubServer.notFound(ex);
		} else {
			boolean jpeg = data.length > 1 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
			StubServer.send(ex, 200, jpeg ? "image/jpeg" : "image/png", data);
		}
	}

	private static String avatarUrl(User u, int serial) {
		return "http://profile-api.user.browser-" + u.region + ".example/avatar/" + u.id + "-" + serial + ".png";
	}

	/** "key" is Base64(AES({user_id, hashkey, app, device})); it must name the uid and its key. */
	private static User checkSigned(Map<String, String> form) {
		try {
			JSONObject signed = new JSONObject(aesDecrypt(Base64.getMimeDecoder().decode(form.get("key"))));
			String uid = form.get("uid");
			return uid != null && uid.equals(signed.getString("user_id")) ? check(uid, signed.getString("hashkey")) : null;
		} catch (Exception e) {
			return null;
		}
	}

	// ---- register and password ----

	/** Form: email, password, app, device. {"code":0,"msg":"ok"} or {"code":1,"msg":why}. */
	private void register(HttpExchange ex, String host) throws IOException, JSONException {
		Map<String, String> form = StubServer.form(ex);
		String email = form.containsKey("email") ? form.get("email").trim().toLowerCase() : "";
		String password = form.containsKey("password") ? form.get("password") : "";
		JSONObject out = new JSONObject().put("code", 1);
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			out.put("msg", "invalid_email");
		} else if (password.length() < 8 || password.length() > 20) {
			out.put("msg", "invalid_password");
		} else if (BY_ACCOUNT.containsKey(email)) {
			out.put("msg", "email_exist");
		} else {
			User u = newUser(email, sha256(password), host.contains("-cn.") ? "cn" : "com");
			out.put("code", 0).put("msg", "ok").put("user_id", u.id);
		}
		StubServer.json(ex, 200, out);
	}

	private static User newUser(String account, String passwordHash, String region) {
		User u = new User();
		u.id = nextId++;
		u.account = account;
		u.passwordHash = passwordHash;
		u.key = token(16);
		u.nickname = account.contains("@") ? account.substring(0, account.indexOf('@')) : account;
		u.region = region;
		u.updateTime = now();
		BY_ACCOUNT.put(account, u);
		BY_ID.put(u.id, u);
		return u;
	}

	/** GET: a form for the account's e-mail; POST: a new password, shown on the page (no mail here). */
	private void recover(HttpExchange ex) throws IOException {
		if ("POST".equals(ex.getRequestMethod())) {
			String email = String.valueOf(StubServer.form(ex).get("email")).trim().toLowerCase();
			User u = BY_ACCOUNT.get(email);
			if (u == null) {
				StubServer.html(ex, 404, "Reset password", "<p>No account " + StubServer.esc(email) + ".</p>\n");
				return;
			}
			String password = token(5);
			u.passwordHash = sha256(password);
			u.updateTime = now();
			StubServer.html(ex, 200, "Reset password", "<p>The new password of " + StubServer.esc(email) + " is <b id=\"password\">"
					+ password + "</b>.</p>\n");
		} else {
			StubServer.html(ex, 200, "Reset password", "<form method=\"post\" action=\"recover.html\">"
					+ "<input name=\"email\" type=\"email\"/> <input type=\"submit\" value=\"Reset\"/></form>\n");
		}
	}

	// ---- SNS sign-in pages ----

	private static int snsType(String command) {
		String[] names = {"SinaWeiBo", "QQWeiBo", "Facebook", "Twitter"};
		for (int i = 0; i < names.length; i++) {
			if (command != null && command.startsWith(names[i])) {
				return i + 1;
			}
		}
		return 0;
	}

	/** request_token?command=XRequestToken&callback=...: the network's sign-in form. */
	private void snsPage(HttpExchange ex) throws IOException {
		Map<String, String> q = StubServer.query(ex);
		String command = q.get("command");
		if (snsType(command) == 0 || q.get("callback") == null) {
			StubServer.text(ex, 400, "unknown command or no callback");
			return;
		}
		StubServer.html(ex, 200, "Sign in with " + command.replace("RequestToken", "").replace("V2", ""),
				"<form method=\"get\" action=\"/v1/authorize\"><input type=\"hidden\" name=\"command\" value=\""
						+ StubServer.esc(command) + "\"/><input type=\"hidden\" name=\"callback\" value=\""
						+ StubServer.esc(q.get("callback")) + "\"/>Name: <input name=\"name\"/> <input type=\"submit\" value=\"Sign in\"/></form>\n");
	}

	/** authorize?command&callback&name: sends the browser to the callback with the SNS identity. */
	private void snsAuthorize(HttpExchange ex) throws IOException {
		Map<String, String> q = StubServer.query(ex);
		int type = snsType(q.get("command"));
		String name = q.containsKey("name") ? q.get("name").trim() : "";
		if (type == 0 || name.isEmpty() || q.get("callback") == null) {
			StubServer.text(ex, 400, "command, name and callback are needed");
			return;
		}
		String key = token(16);
		SNS_KEYS.put(type + ":" + name, key);
		String callback = q.get("callback");
		ex.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?") + "sns_id=" + StubServer.enc(name)
				+ "&sns_type=" + type + "&sns_key=" + key + "&account=" + StubServer.enc(name) + "&nickname=" + StubServer.enc(name));
		StubServer.send(ex, 302, "text/plain", new byte[0]);
	}

	// ---- framing and crypto ----

	/** "ENC:<f>\r\n\r\n" + body; the flag is the character before the blank line. */
	static final class Frame {
		boolean encrypted;
		String text;

		static Frame parse(byte[] data) {
			for (int i = 0; i + 3 < data.length; i++) {
				if (data[i] == '\r' && data[i + 1] == '\n' && data[i + 2] == '\r' && data[i + 3] == '\n') {
					Frame f = new Frame();
					String header = new String(data, 0, i, StandardCharsets.ISO_8859_1);
					if (!header.startsWith("ENC:")) {
						break;
					}
					byte[] body = java.util.Arrays.copyOfRange(data, i + 4, data.length);
					f.encrypted = header.endsWith("1");
					f.text = f.encrypted ? aesDecrypt(body) : new String(body, StandardCharsets.UTF_8);
					return f;
				}
			}
			throw new IllegalArgumentException("no ENC frame");
		}
	}

	private static void reply(HttpExchange ex, boolean encrypted, JSONObject out) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(("ENC:" + (encrypted ? "1" : "0") + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		byte[] text = out.toString().getBytes(StandardCharsets.UTF_8);
		b.write(encrypted ? aesEncrypt(text) : text);
		StubServer.send(ex, 200, "application/octet-stream", b.toByteArray());
	}

	/** Decrypts to text, dropping the zero bytes that fill the last block. */
	static String aesDecrypt(byte[] data) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.US_ASCII), "AES"));
			byte[] plain = c.doFinal(data);
			int n = plain.length;
			while (n > 0 && plain[n - 1] == 0) {
				n--;
			}
			return new String(plain, 0, n, StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot decrypt", e);
		}
	}

	private static byte[] aesEncrypt(byte[] text) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.US_ASCII), "AES"));
			return c.doFinal(java.util.Arrays.copyOf(text, (text.length + 15) / 16 * 16));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String sha256(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String token(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder hex = new StringBuilder();
		for (byte x : b) {
			hex.append(String.format("%02x", x));
		}
		return hex.toString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
