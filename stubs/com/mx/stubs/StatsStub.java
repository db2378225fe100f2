/*
 * Stands in for the statistics servers: stats.browser.example/android/ueip and data.*-host.example/
 * upload.html take a multipart upload (field "file", a zip of statistics files) and keep it;
 * stats.*-host.example/phone-1/online?...&vrf= takes the daily online ping after checking vrf, the
 * app's digest (com.mx.calnovan.Md5, which computes MD4) of the URL before "&vrf=" followed by the
 * sign key literal the app uses. A GET without upload or ping lists what was received, as JSON.
 */
package com.mx.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class StatsStub implements HttpHandler {

	/** The sign key literal of com.mx.garralia.task.StatisticsReporter. */
	private static final String SIGN_KEY = "YOUR_STATS_SIGN_KEY";

	private final JSONArray uploads = new JSONArray();
	private final JSONArray pings = new JSONArray();

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.equals("/android/ueip") || path.equals("/upload.html")) {
				if ("POST".equals(ex.getRequestMethod())) {
					upload(ex);
				} else {
					StubServer.json(ex, 200, new JSONObject().put("uploads", uploads));
				}
			} else if (path.equals("/phone-1/online")) {
				String raw = ex.getRequestURI().getRawQuery();
				int vrf = raw == null ? -1 : raw.lastIndexOf("&vrf=");
				if (vrf < 0) {
					StubServer.json(ex, 200, new JSONObject().put("pings", pings));
					return;
				}
				String signed = "http://" + StubServer.host(ex) + path + "?" + raw.substring(0, vrf);
				if (!md4Hex((signed + SIGN_KEY).getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(raw.substring(vrf + 5))) {
					StubServer.json(ex, 403, new JSONObject().put("result", "0").put("error", "vrf does not match"));
					return;
				}
				JSONObject ping = new JSONObject();
				for (java.util.Map.Entry<String, String> e : StubServer.query(ex).entrySet()) {
					if (!e.getKey().equals("vrf")) {
						ping.put(e.getKey(), e.getValue());
					}
				}
				pings.put(ping.put("received", System.currentTimeMillis()));
				StubServer.json(ex, 200, new JSONObject().put("result", "1"));
			} else {
				StubServer.notFound(ex);
			}
		} catch (JSONException e) {
			StubServer.text(ex, 400, String.valueOf(e));
		}
	}

	/** Keeps the "file" part: its name, size and, per zip entry, the number of lines. */
	private void upload(HttpExchange ex) throws IOException, JSONException {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int b = type.indexOf("boundary=");
		byte[] body = StubServer.body(ex);
		if (b < 0) {
			StubServer.json(ex, 400, new JSONObject().put("result", "0").put("error", "not multipart"));
			return;
		}
		byte[] delimiter = ("--" + type.substring(b + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delimiter, start + delimiter.length);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			if (head.contains("name=\"file\"")) {
				byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
				int f = head.indexOf("filename=\"");
				String name = f < 0 ? "" : head.substring(f + 10, head.indexOf('"', f + 10));
				JSONObject entries = new JSONObject();
				ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
				for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
					byte[] content = zip.readAllBytes();
					int lines = 0;
					for (byte c : content) {
						lines += c == '\n' ? 1 : 0;
					}
					entries.put(e.getName(), lines + (content.length > 0 && content[content.length - 1] != '\n' ? 1 : 0));
				}
				if (entries.length() == 0) {
					StubServer.json(ex, 400, new JSONObject().put("result", "0").put("error", "file is no zip of statistics"));
					return;
				}
				JSONObject upload = new JSONObject().put("host", StubServer.host(ex)).put("file", name).put("size", data.length)
						.put("entries", entries);
				uploads.put(upload);
				StubServer.json(ex, 200, new JSONObject().put("result", "1").put("upload", upload));
				return;
			}
			start = next;
		}
		StubServer.json(ex, 400, new JSONObject().put("result", "0").put("error", "no part named file"));
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** MD4 (RFC 1320) as lower-case hex. */
	static String md4Hex(byte[] msg) {
		int n = ((msg.length + 8) / 64 + 1) * 64;
		byte[] m = Arrays.copyOf(msg, n);
		m[msg.length] = (byte) 0x80;
		long bits = 8L * msg.length;
		for (int i = 0; i < 8; i++) {
			m[n - 8 + i] = (byte) (bits >>> (8 * i));
		}
		int a = 0x67452301, b = 0xefcdab89, c = 0x98badcfe, d = 0x10325476;
		int[] x = new int[16];
		for (int off = 0; off < n; off += 64) {
			for (int i = 0; i < 16; i++) {
				x[i] = (m[off + 4 * i] & 0xff) | (m[off + 4 * i + 1] & 0xff) << 8 | (m[off + 4 * i + 2] & 0xff) << 16 | (m[off + 4 * i + 3] & 0xff) << 24;
			}
			int aa = a, bb = b, cc = c, dd = d;
			int[] s1 = {3, 7, 11, 19}, s2 = {3, 5, 9, 13}, s3 = {3, 9, 11, 15};
			int[] k3 = {0, 8, 4, 12, 2, 10, 6, 14, 1, 9, 5, 13, 3, 11, 7, 15};
			for (int i = 0; i < 16; i++) {
				int t = a + ((b & c) | (~b & d)) + x[i];
				a = d; d = c; c = b; b = Integer.rotateLeft(t, s1[i % 4]);
			}
			for (int i = 0; i < 16; i++) {
				int t = a + ((b & c) | (b & d) | (c & d)) + x[(i % 4) * 4 + i / 4] + 0x5a827999;
				a = d; d = c; c = b; b = Integer.rotateLeft(t, s2[i % 4]);
			}
			for (int i = 0; i < 16; i++) {
				int t = a + (b ^ c ^ d) + x[k3[i]] + 0x6ed9eba1;
				a = d; d = c; c = b; b = Integer.rotateLeft(t, s3[i % 4]);
			}
			a += aa; b += bb; c += cc; d += dd;
		}
		StringBuilder hex = new StringBuilder();
		for (int v : new int[] {a, b, c, d}) {
			for (int i = 0; i < 4; i++) {
				hex.append(String.format("%02x", (v >>> (8 * i)) & 0xff));
			}
		}
		return hex.toString();
	}
}
