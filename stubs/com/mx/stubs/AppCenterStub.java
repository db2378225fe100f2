/*
 * Stands in for the app center (apps.example and mm.browser.example /webapp/): appstore.php?lang=
 * answers the categories {"appcate":[{"cateid","title"}]} in the language asked, fetchapp.php?cateid=
 * the apps of one category {"apps":[{"icon","appname","desc","url","screen","rating"}]}, both from
 * catalogue.txt; /webapp/ is the page-based center listing them, /webapp/app/N.html each app's page.
 */
package com.mx.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AppCenterStub implements HttpHandler {

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = StubServer.query(ex);
		try {
			if (path.equals("/webapp/appstore.php")) {
				boolean zh = q.containsKey("lang") && q.get("lang").toLowerCase().startsWith("zh");
				JSONArray cates = new JSONArray();
				for (String[] c : Catalogue.rows("appcat")) {
					cates.put(new JSONObject().put("cateid", Integer.parseInt(c[0])).put("title", zh ? c[2] : c[1]));
				}
				StubServer.json(ex, 200, new JSONObject().put("appcate", cates));
			} else if (path.equals("/webapp/fetchapp.php")) {
				JSONArray apps = new JSONArray();
				List<String[]> rows = Catalogue.rows("app");
				for (int i = 0; i < rows.size(); i++) {
					String[] a = rows.get(i);
					if (a[0].equals(q.get("cateid"))) {
						apps.put(new JSONObject().put("icon", Catalogue.iconUrl(a[1])).put("appname", a[1]).put("desc", a[2])
								.put("url", appUrl(i)).put("screen", a[3]).put("rating", Double.parseDouble(a[4])));
					}
				}
				StubServer.json(ex, 200, new JSONObject().put("apps", apps));
			} else if (path.equals("/webapp/") || path.equals("/webapp")) {
				StringBuilder b = new StringBuilder();
				List<String[]> rows = Catalogue.rows("app");
				for (String[] c : Catalogue.rows("appcat")) {
					b.append("<h2>").append(StubServer.esc(c[1])).append("</h2>\n<ul>\n");
					for (int i = 0; i < rows.size(); i++) {
						if (rows.get(i)[0].equals(c[0])) {
							b.append("<li><a href=\"").append(appUrl(i)).append("\"><img src=\"")
									.append(StubServer.esc(Catalogue.iconUrl(rows.get(i)[1]))).append("\"/>")
									.append(StubServer.esc(rows.get(i)[1])).append("</a> ")
									.append(StubServer.esc(rows.get(i)[2])).append("</li>\n");
						}
					}
					b.append("</ul>\n");
				}
				StubServer.html(ex, 200, "App center", b.toString());
			} else if (path.startsWith("/webapp/app/") && path.endsWith(".html")) {
				List<String[]> rows = Catalogue.rows("app");
				int i = Integer.parseInt(path.substring("/webapp/app/".length(), path.length() - 5)) - 1;
				if (i < 0 || i >= rows.size()) {
					StubServer.notFound(ex);
					return;
				}
				String[] a = rows.get(i);
				StubServer.html(ex, 200, a[1], "<img src=\"" + StubServer.esc(Catalogue.iconUrl(a[1])) + "\"/>\n<p>"
						+ StubServer.esc(a[2]) + "</p>\n<p>Rating " + a[4] + " of 5</p>\n<p><a href=\"/webapp/\">All apps</a></p>\n");
			} else {
				StubServer.notFound(ex);
			}
		} catch (JSONException | NumberFormatException e) {
			StubServer.text(ex, 400, String.valueOf(e));
		}
	}

	private static String appUrl(int index) {
		return "http://apps.example/webapp/app/" + (index + 1) + ".html";
	}
}
