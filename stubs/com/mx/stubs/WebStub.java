/*
 * Stands in for the plain web sites the app opens or downloads from (www.homepage.example, the
 * default home page; example.com; fun.example; mobile.example and mm.vendor.example downloads):
 * the home page links the catalogue's sites by section with a search box; a path ending in .apk
 * downloads a package named after it; any other page shows the request it was sent (method,
 * address, form fields, user agent, cookies, referrer) with a form that posts back, and counts
 * the visits in a cookie.
 */
package com.mx.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

final class WebStub implements HttpHandler {

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String host = StubServer.host(ex);
		String path = ex.getRequestURI().getPath();
		if (path.endsWith(".apk")) {
			String name = path.substring(path.lastIndexOf('/') + 1);
			StubServer.file(ex, "application/vnd.android.package-archive", name,
					UpdateStub.packageFile(name.substring(0, name.length() - 4), "1.0", "1", "downloaded from " + host + path));
		} else if (host.equals("www.homepage.example") && path.equals("/")) {
			StringBuilder b = new StringBuilder("<form action=\"http://www.google.com/search\"><input name=\"q\"/>"
					+ "<input type=\"submit\" value=\"Search\"/></form>\n");
			for (String[] c : Catalogue.rows("cat")) {
				b.append("<h2>").append(StubServer.esc(c[1])).append("</h2>\n<p>");
				for (String[] s : Catalogue.rows("site")) {
					if (s[0].equals(c[0])) {
						b.append("<a href=\"").append(StubServer.esc(s[2])).append("\">").append(StubServer.esc(s[1])).append("</a> ");
					}
				}
				b.append("</p>\n");
			}
			StubServer.html(ex, 200, "Home", b.toString());
		} else {
			// The real example.com answers every request with one fixed page, which neither echoes
			// the request nor sets a visits cookie. Here every host, apart from the home page,
			// gets the echo.
			echo(ex, host, path);
		}
	}

	private static void echo(HttpExchange ex, String host, String path) throws IOException {
		Map<String, String> form = "POST".equals(ex.getRequestMethod()) ? StubServer.form(ex) : null;
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		int visits = 1;
		if (cookie != null) {
			for (String c : cookie.split(";\\s*")) {
				if (c.startsWith("visits=")) {
					try {
						visits = Integer.parseInt(c.substring(7)) + 1;
					} catch (NumberFormatException ignored) {
					}
				}
			}
		}
		ex.getResponseHeaders().add("Set-Cookie", "visits=" + visits + "; path=/");
		StringBuilder b = new StringBuilder("<table id=\"request\">\n");
		row(b, "method", ex.getRequestMethod());
		row(b, "address", "http://" + host + ex.getRequestURI());
		for (Map.Entry<String, String> e : StubServer.query(ex).entrySet()) {
			row(b, "query " + e.getKey(), e.getValue());
		}
		if (form != null) {
			for (Map.Entry<String, String> e : form.entrySet()) {
				row(b, "form " + e.getKey(), e.getValue());
			}
		}
		row(b, "user agent", ex.getRequestHeaders().getFirst("User-Agent"));
		row(b, "cookies", cookie);
		row(b, "referrer", ex.getRequestHeaders().getFirst("Referer"));
		row(b, "visits", String.valueOf(visits));
		b.append("</table>\n<form method=\"post\" action=\"").append(StubServer.esc(path)).append("\"><input name=\"text\"/>")
				.append("<input type=\"submit\" value=\"Send\"/></form>\n<p><a href=\"/\">").append(StubServer.esc(host))
				.append("</a></p>\n");
		StubServer.html(ex, 200, host + path, b.toString());
	}

	private static void row(StringBuilder b, String name, String value) {
		if (value != null) {
			b.append("<tr><th>").append(StubServer.esc(name)).append("</th><td>").append(StubServer.esc(value)).append("</td></tr>\n");
		}
	}
}
