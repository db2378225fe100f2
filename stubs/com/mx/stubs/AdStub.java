/*
 * Stands in for the ad server of com.mx.weldarel.BannerView (ads.example; a plain stand-in, no ad
 * service is rebuilt). /banner answers the banner request with {"banner": {src, target, next,
 * closeable, bannerid, looptimeout, sessionid, type}}: a request without sessionid opens a new
 * session, one with it keeps it; each request of a session advances the banner id through a
 * rotation of three banners (the last has next false and is a "download" banner, the others open
 * a page). /img/banner-N.png is the plain image of banner N; /click records the tap reports sent
 * to the banner's requestUrl, and /clicks lists them as JSON.
 */
package com.mx.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AdStub implements HttpHandler {

	private static final int ROTATION = 3;
	private static final int LOOP_SECONDS = 5;

	private final Map<String, Integer> served = new HashMap<String, Integer>();
	private final JSONArray clicks = new JSONArray();
	private int sessions;

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = StubServer.query(ex);
		try {
			if (path.equals("/banner")) {
				String session = query.get("sessionid");
				if (session == null || session.isEmpty()) {
					session = "session-" + (++sessions);
				}
				int id = served.getOrDefault(session, 0) + 1;
				served.put(session, id);
				int place = (id - 1) % ROTATION + 1;
				boolean download = place == ROTATION;
				JSONObject banner = new JSONObject().put("src", "http://ads.example/img/banner-" + place + ".png")
						.put("target", download ? "http://fun.example/apps/offer-" + id + ".apk" : "http://fun.example/offer-" + id)
						.put("next", place < ROTATION).put("closeable", !download).put("bannerid", String.valueOf(id))
						.put("looptimeout", LOOP_SECONDS).put("sessionid", session).put("type", download ? "download" : "page");
				StubServer.json(ex, 200, new JSONObject().put("banner", banner));
			} else if (path.startsWith("/img/banner-") && path.endsWith(".png")) {
				StubServer.send(ex, 200, "image/png", Catalogue.icon(path.substring(5), 48));
			} else if (path.equals("/click") && query.containsKey("bannerid")) {
				clicks.put(new JSONObject(query).put("received", System.currentTimeMillis()));
				StubServer.json(ex, 200, new JSONObject().put("result", "1"));
			} else if (path.equals("/clicks")) {
				StubServer.json(ex, 200, new JSONObject().put("clicks", clicks));
			} else {
				StubServer.notFound(ex);
			}
		} catch (JSONException e) {
			StubServer.text(ex, 400, String.valueOf(e));
		}
	}
}
