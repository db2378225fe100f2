/*
 * Stands in for all the outside servers the app calls. One HTTP server on 127.0.0.1:80 (the hosts
 * file stubs/hosts maps every host the app calls to 127.0.0.1, set by -Djdk.net.hosts.file) hands
 * each request to the stub of the service named by its Host header. Also the shared request and
 * response helpers of the stubs.
 */
package com.mx.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.InflaterInputStream;

public final class StubServer implements HttpHandler {

	public static final String BASE = "http://127.0.0.1:80/";
	private static final Map<String, HttpHandler> HOSTS = new LinkedHashMap<String, HttpHandler>();
	private static HttpServer server;

	static {
		HttpHandler update = new UpdateStub();
		HttpHandler feedback = new FeedbackStub();
		HttpHandler portal = new PathRouter(new PathRouter(update, new SkinStub(), "/mxbrowser/skin/"), feedback,
				"/feedback/", "/bugcollect/", "/mxbrowser/vote.php");
		HOSTS.put("portal.example", portal);
		HOSTS.put("portal-global.example", portal);
		HOSTS.put("mm.vendor-cn.example", feedback);
		HttpHandler apps = new AppCenterStub();
		HOSTS.put("apps.example", apps);
		HOSTS.put("mm.browser.example", apps);
		HttpHandler account = new AccountStub();
		HttpHandler bookmarks = new BookmarkSyncStub();
		for (String d : new String[] {"com", "cn"}) {
			for (String h : new String[] {"login", "profile", "profile-api", "online", "sns"}) {
				HOSTS.put(h + ".user.browser-" + d + ".example", account);
			}
			HOSTS.put("bookmark.sync.browser-" + d + ".example", bookmarks);
		}
		for (String h : new String[] {"profile-api.user.vendor.example", "profile-api.user.vendor-cn.example",
				"sns.user.cn.example", "sns.user.global.example", "passport.example", "passport-cn.example"}) {
			HOSTS.put(h, account);
		}
		HOSTS.put("addons.sync.example", new TabSyncStub());
		HttpHandler stats = new StatsStub();
		for (String h : new String[] {"stats.browser.example", "stats.cn-host.example", "stats.intl-host.example",
				"data.cn-host.example", "data.intl-host.example"}) {
			HOSTS.put(h, stats);
		}
		HttpHandler suggest = new SuggestStub();
		for (String h : new String[] {"www.google.com", "www.google.com.hk", "suggestion.baidu.com", "www.baidu.com",
				"wap.baidu.com", "suggest.yandex.ru", "yandex.ru"}) {
			HOSTS.put(h, suggest);
		}
		HOSTS.put("ads.example", new AdStub());
		HttpHandler web = new WebStub();
		for (String h : new String[] {"www.homepage.example", "example.com", "www.example.com", "fun.example",
				"mobile.example", "mm.vendor.example"}) {
			HOSTS.put(h, web);
		}
	}

	/**
	 * Starts the server once (later calls return at once) and returns its base URL. When port 80 is
	 * already held by a stub server of another class loader or process, that one is used.
	 */
	public static synchronized String start() {
		if (server != null) {
			return BASE;
		}
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 80), 50);
			s.createContext("/", new StubServer());
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			s.start();
			server = s;
			return BASE;
		} catch (BindException e) {
			if (isStubServing()) {
				return BASE;
			}
			throw new IllegalStateException("port 80 is taken by something else than the stubs", e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isStubServing() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(BASE).openConnection();
			c.setConnectTimeout(2000);
			c.setReadTimeout(2000);
			return c.getResponseCode() == 200 && "stubs".equals(c.getHeaderField("X-Served-By"));
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String host = host(ex);
			HttpHandler h = HOSTS.get(host);
			if (h != null) {
				h.handle(ex);
			} else if (host.equals("127.0.0.1") && ex.getRequestURI().getPath().equals("/")) {
				text(ex, 200, "stub hosts: " + String.join(" ", HOSTS.keySet()) + "\n");
			} else {
				notFound(ex);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				text(ex, 500, String.valueOf(t));
			} catch (Throwable ignored) {
			}
		} finally {
			ex.close();
		}
	}

	/** Sends the paths starting with one of the prefixes to the second handler, the rest to the first. */
	static final class PathRouter implements HttpHandler {
		private final HttpHandler first;
		private final HttpHandler second;
		private final String[] prefixes;

		PathRouter(HttpHandler first, HttpHandler second, String... prefixes) {
			this.first = first;
			this.second = second;
			this.prefixes = prefixes;
		}

		@Override
		public void handle(HttpExchange ex) throws IOException {
			String path = ex.getRequestURI().getPath();
			for (String p : prefixes) {
				if (path.startsWith(p)) {
					second.handle(ex);
					return;
				}
			}
			first.handle(ex);
		}
	}

	// ---- helpers shared by the stubs ----

	static String host(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null) {
			return "";
		}
		int colon = host.indexOf(':');
		return (colon >= 0 ? host.substring(0, colon) : host).toLowerCase();
	}

	static Map<String, String> query(HttpExchange ex) {
		return params(ex.getRequestURI().getRawQuery());
	}

	/** Decodes name=value&... (the query string or a form body); a later repeat wins. */
	static Map<String, String> params(String raw) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw == null || raw.isEmpty()) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq >= 0 ? pair.substring(0, eq) : pair;
			String value = eq >= 0 ? pair.substring(eq + 1) : "";
			map.put(decode(name), decode(value));
		}
		return map;
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static byte[] body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** The deflated data inflated; IOException when it is not deflated data. */
	static byte[] inflate(byte[] data) throws IOException {
		return new InflaterInputStream(new ByteArrayInputStream(data)).readAllBytes();
	}

	static Map<String, String> form(HttpExchange ex) throws IOException {
		return params(new String(body(ex), StandardCharsets.ISO_8859_1));
	}

	static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("X-Served-By", "stubs");
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(data);
			out.close();
		}
	}

	static void text(HttpExchange ex, int code, String s) throws IOException {
		send(ex, code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static void json(HttpExchange ex, int code, Object json) throws IOException {
		send(ex, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void html(HttpExchange ex, int code, String title, String body) throws IOException {
		String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"/>"
				+ "<meta name=\"viewport\" content=\"width=device-width\"/><title>" + esc(title) + "</title></head>\n<body>\n"
				+ "<h1>" + esc(title) + "</h1>\n" + body + "</body></html>\n";
		send(ex, code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	static void notFound(HttpExchange ex) throws IOException {
		text(ex, 404, "no such page: " + ex.getRequestURI() + "\n");
	}

	/** Sends a file, answering a "Range: bytes=N-" request with the rest of it (206). */
	static void file(HttpExchange ex, String type, String name, byte[] data) throws IOException {
		int from = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
			from = Math.min(Integer.parseInt(range.substring(6, range.length() - 1).trim()), data.length);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
		ex.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(data)) + "\"");
		if (from > 0) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
			send(ex, 206, type, java.util.Arrays.copyOfRange(data, from, data.length));
		} else {
			send(ex, 200, type, data);
		}
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String enc(String s) {
		try {
			return java.net.URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
