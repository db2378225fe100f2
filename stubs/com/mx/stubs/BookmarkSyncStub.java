/*
 * Stands in for the favourites sync server (bookmark.sync.browser-D.example/v1): ver/UID answers the
 * stored version, pre_up/UID opens an upload of the announced sizes and MD5 and up_blk/UID/SESSION
 * takes the deflated favourites XML, checks it against them and stores it as the next version;
 * pre_dl/UID and dl_blk/UID/SESSION give the stored data back. Each user's favourites are kept in
 * memory, so one device's upload is another's download.
 */
package com.mx.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

final class BookmarkSyncStub implements HttpHandler {

	private static final class Stored {
		int version;
		byte[] zip;
	}

	private static final class Session {
		String uid;
		JSONObject announced;
	}

	private final Map<String, Stored> store = new HashMap<String, Stored>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String[] p = ex.getRequestURI().getPath().split("/");
		// "", "v1", op, uid[, session]
		if (p.length < 4 || !p[1].equals("v1")) {
			StubServer.notFound(ex);
			return;
		}
		String op = p[2];
		String uid = p[3];
		try {
			if (op.equals("ver")) {
				Stored s = store.get(uid);
				StubServer.json(ex, 200, new JSONObject().put("result", "1").put("version", String.valueOf(s == null ? 0 : s.version)));
			} else if (op.equals("pre_dl") || op.equals("pre_up")) {
				JSONObject in = AccountStub.keyedBody(ex, uid);
				if (in == null) {
					StubServer.json(ex, 403, new JSONObject().put("result", "0").put("error", "wrong user or key"));
					return;
				}
				if (op.equals("pre_dl") && !store.containsKey(uid)) {
					StubServer.json(ex, 404, new JSONObject().put("result", "0").put("error", "nothing stored"));
					return;
				}
				Session s = new Session();
				s.uid = uid;
				s.announced = in;
				String id = AccountStub.token(8);
				sessions.put(id, s);
				JSONObject out = new JSONObject().put("result", "1").put("session_id", id);
				if (op.equals("pre_dl")) {
					out.put("version", String.valueOf(store.get(uid).version)).put("zip_file_size", store.get(uid).zip.length);
				}
				StubServer.json(ex, 200, out);
			} else if ((op.equals("dl_blk") || op.equals("up_blk")) && p.length == 5) {
				Session s = sessions.remove(p[4]);
				if (s == null || !s.uid.equals(uid)) {
					StubServer.json(ex, 404, new JSONObject().put("result", "0").put("error", "no such session"));
				} else if (op.equals("dl_blk")) {
					StubServer.send(ex, 200, "application/octet-stream", store.get(uid).zip);
				} else {
					upload(ex, uid, s.announced, StubServer.body(ex));
				}
			} else {
				StubServer.notFound(ex);
			}
		} catch (JSONException e) {
			StubServer.json(ex, 400, "{\"result\":\"0\",\"error\":" + JSONObject.quote(String.valueOf(e)) + "}");
		}
	}

	/**
	 * Checks the deflated XML against pre_up's zip_file_size, file_size and file_key (MD5 hex) and
	 * stores it. The new version is one past both the stored one and the version the upload was
	 * based on (the v of <m2fav>), which is the number the app counts up to after an upload.
	 */
	private void upload(HttpExchange ex, String uid, JSONObject announced, byte[] zip) throws IOException, JSONException {
		byte[] xml;
		try {
			xml = StubServer.inflate(zip);
		} catch (IOException e) {
			StubServer.json(ex, 400, new JSONObject().put("result", "0").put("error", "not deflated data"));
			return;
		}
		String md5 = md5(xml);
		if (zip.length != announced.optLong("zip_file_size", -1) || xml.length != announced.optLong("file_size", -1)
				|| !md5.equalsIgnoreCase(announced.optString("file_key"))) {
			StubServer.json(ex, 400, new JSONObject().put("result", "0").put("error", "size or file_key differs"));
			return;
		}
		Matcher m = Pattern.compile("<m2fav\\s[^>]*\\bv=\"(\\d+)\"").matcher(new String(xml, StandardCharsets.UTF_8));
		int base = m.find() ? Integer.parseInt(m.group(1)) : 0;
		Stored s = store.get(uid);
		if (s == null) {
			s = new Stored();
			store.put(uid, s);
		}
		s.version = Math.max(s.version, base) + 1;
		s.zip = zip;
		StubServer.json(ex, 200, new JSONObject().put("result", "1").put("version", String.valueOf(s.version)).put("file_key", md5));
	}

	static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
