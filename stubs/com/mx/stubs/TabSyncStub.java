/*
 * Stands in for the tab sync server (addons.sync.example/D/v3/APP/UID/DATA/...): ver answers the
 * stored version; pre_up (file_key, file_size, hash_key) opens an upload, up_blk/SESSION?begin&end
 * takes "data=" + Base64 of the deflated, encrypted tab list, end_up/SESSION stores it as the next
 * version; pre_dl answers session_id, file_size and max_block_size, dl_blk/SESSION?begin&end gives
 * those bytes of the stored data and end_dl/SESSION closes the download. The data stays encrypted
 * with the app's key; the stub only checks that it inflates to whole AES blocks of the announced
 * size. Kept in memory per user, so one device's upload is another's download.
 */
package com.mx.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class TabSyncStub implements HttpHandler {

	static final int MAX_BLOCK_SIZE = 65536;

	private static final class Stored {
		int version;
		byte[] data;
		String fileKey;
	}

	private static final class Session {
		String owner;
		JSONObject announced;
		ByteArrayOutputStream received = new ByteArrayOutputStream();
	}

	private final Map<String, Stored> store = new HashMap<String, Stored>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		// "", domain, "v3", app, uid, data name, op[, session]
		String[] p = ex.getRequestURI().getPath().split("/");
		if (p.length < 7 || !p[2].equals("v3")) {
			StubServer.notFound(ex);
			return;
		}
		String uid = p[4];
		String owner = p[3] + "/" + uid + "/" + p[5];
		String op = p[6];
		Map<String, String> q = StubServer.query(ex);
		try {
			Stored stored = store.get(owner);
			if (op.equals("ver")) {
				StubServer.json(ex, 200, new JSONObject().put("version", stored == null ? 0 : stored.version));
			} else if (op.equals("pre_up") || op.equals("pre_dl")) {
				JSONObject in = AccountStub.keyedBody(ex, uid);
				if (in == null) {
					StubServer.json(ex, 200, new JSONObject().put("result", "wrong user or key"));
					return;
				}
				Session s = new Session();
				s.owner = owner;
				s.announced = in;
				String id = AccountStub.token(8);
				sessions.put(id, s);
				JSONObject out = new JSONObject().put("session_id", id).put("max_block_size", MAX_BLOCK_SIZE);
				if (op.equals("pre_dl")) {
					out.put("file_size", stored == null ? -1 : stored.data.length).put("version", stored == null ? 0 : stored.version)
							.put("file_key", stored == null ? "" : stored.fileKey);
				}
				StubServer.json(ex, 200, out);
			} else if (p.length == 8) {
				Session s = sessions.get(p[7]);
				if (s == null || !s.owner.equals(owner)) {
					StubServer.json(ex, 404, new JSONObject().put("result", "no such session"));
				} else if (op.equals("up_blk")) {
					String data = StubServer.form(ex).get("data");
					byte[] block = Base64.getMimeDecoder().decode(data == null ? "" : data);
					s.received.write(block);
					StubServer.json(ex, 200, new JSONObject().put("session_id", p[7]).put("received", s.received.size()));
				} else if (op.equals("end_up")) {
					sessions.remove(p[7]);
					endUpload(ex, owner, s);
				} else if (op.equals("dl_blk") && stored != null) {
					int begin = Integer.parseInt(q.getOrDefault("begin", "0"));
					int end = Math.min(Integer.parseInt(q.getOrDefault("end", String.valueOf(stored.data.length - 1))), stored.data.length - 1);
					if (begin < 0 || begin > end || end - begin + 1 > MAX_BLOCK_SIZE) {
						StubServer.json(ex, 416, new JSONObject().put("result", "bad range"));
					} else {
						StubServer.send(ex, 200, "application/octet-stream", Arrays.copyOfRange(stored.data, begin, end + 1));
					}
				} else if (op.equals("end_dl")) {
					sessions.remove(p[7]);
					StubServer.json(ex, 200, new JSONObject().put("version", stored == null ? 0 : stored.version));
				} else {
					StubServer.notFound(ex);
				}
			} else {
				StubServer.notFound(ex);
			}
		} catch (JSONException | NumberFormatException e) {
			StubServer.json(ex, 400, "{\"result\":" + JSONObject.quote(String.valueOf(e)) + "}");
		}
	}

	/** The blocks must inflate to the AES blocks that hold file_size bytes; then they are the new version. */
	private void endUpload(HttpExchange ex, String owner, Session s) throws IOException, JSONException {
		byte[] data = s.received.toByteArray();
		long size = s.announced.optLong("file_size", -1);
		long inflated;
		try {
			inflated = StubServer.inflate(data).length;
		} catch (IOException e) {
			inflated = -1;
		}
		if (size < 0 || inflated != (size + 15) / 16 * 16) {
			StubServer.json(ex, 200, new JSONObject().put("result", "data does not match file_size"));
			return;
		}
		Stored stored = store.get(owner);
		if (stored == null) {
			stored = new Stored();
			store.put(owner, stored);
		}
		stored.version++;
		stored.data = data;
		stored.fileKey = s.announced.optString("file_key");
		StubServer.json(ex, 200, new JSONObject().put("version", stored.version).put("file_key", stored.fileKey));
	}
}
