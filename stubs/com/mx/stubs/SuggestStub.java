/*
 * Stands in for the search engines the app asks for suggestions and results: Google
 * (complete/search?q= -> ["q",[...]]), Baidu (su?wd= -> window.baidu.sug({"q","p","s":[...]})),
 * Yandex (suggest?part=&n= -> ["q",[...]]), their favicons, and the result pages of the search
 * engine templates (google.com/search?q=, wap.baidu.com/s?word=, yandex.ru/touchsearch?text=).
 * Suggestions and results are computed from the query over the names and keywords in
 * catalogue.txt.
 */
package com.mx.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class SuggestStub implements HttpHandler {

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String host = StubServer.host(ex);
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = StubServer.query(ex);
		if (path.equals("/favicon.ico")) {
			StubServer.send(ex, 200, "image/png", Catalogue.icon(host, 16));
		} else if (path.equals("/complete/search") && q.containsKey("q")) {
			StubServer.json(ex, 200, new JSONArray().put(q.get("q")).put(new JSONArray(suggest(q.get("q"), 10))));
		} else if (path.equals("/su") && q.containsKey("wd")) {
			String js = "window.baidu.sug(" + new JSONObject(Map.of("q", q.get("wd"), "p", false, "s", new JSONArray(suggest(q.get("wd"), 10)))) + ");";
			StubServer.send(ex, 200, "text/javascript; charset=utf-8", js.getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/suggest") && q.containsKey("part")) {
			int n = 10;
			try {
				n = Integer.parseInt(q.getOrDefault("n", "10"));
			} catch (NumberFormatException ignored) {
			}
			StubServer.json(ex, 200, new JSONArray().put(q.get("part")).put(new JSONArray(suggest(q.get("part"), n))));
		} else if (path.equals("/search") && q.containsKey("q")) {
			results(ex, "Google", q.get("q"));
		} else if (path.equals("/s") && q.containsKey("word")) {
			results(ex, "Baidu", q.get("word"));
		} else if (path.equals("/touchsearch") && q.containsKey("text")) {
			results(ex, "Yandex", q.get("text"));
		} else {
			StubServer.notFound(ex);
		}
	}

	/** Every name and keyword the catalogue holds. */
	private static List<String> vocabulary() {
		Set<String> words = new LinkedHashSet<String>();
		for (String[] s : Catalogue.rows("site")) {
			words.add(s[1]);
			for (String k : s[3].split(";")) {
				words.add(k);
			}
		}
		for (String[] a : Catalogue.rows("app")) {
			words.add(a[1]);
		}
		for (String[] a : Catalogue.rows("addon")) {
			words.add(a[2]);
		}
		return new ArrayList<String>(words);
	}

	/**
	 * Up to n entries of the vocabulary that start with the query, then those with a later word
	 * that starts with it, shorter ones first.
	 */
	static List<String> suggest(String query, int n) {
		String q = query.trim().toLowerCase(Locale.ROOT);
		List<String> starts = new ArrayList<String>();
		List<String> inner = new ArrayList<String>();
		if (!q.isEmpty()) {
			for (String w : vocabulary()) {
				String l = w.toLowerCase(Locale.ROOT);
				if (l.startsWith(q)) {
					starts.add(l);
				} else if (l.contains(" " + q)) {
					inner.add(l);
				}
			}
		}
		java.util.Comparator<String> order = java.util.Comparator.comparingInt(String::length).thenComparing(s -> s);
		starts.sort(order);
		inner.sort(order);
		Set<String> all = new LinkedHashSet<String>(starts);
		all.addAll(inner);
		List<String> list = new ArrayList<String>(all);
		return list.subList(0, Math.min(Math.max(n, 0), list.size()));
	}

	/** The sites whose name, keywords or address hold a word of the query, most matching words first. */
	private static void results(HttpExchange ex, String engine, String query) throws IOException {
		String[] words = query.toLowerCase(Locale.ROOT).split("\\s+");
		List<String[]> hits = new ArrayList<String[]>();
		List<Integer> scores = new ArrayList<Integer>();
		for (String[] s : Catalogue.rows("site")) {
			String text = (s[1] + " " + s[2] + " " + s[3]).toLowerCase(Locale.ROOT);
			int score = 0;
			for (String w : words) {
				score += !w.isEmpty() && text.contains(w) ? 1 : 0;
			}
			if (score > 0) {
				int i = 0;
				while (i < scores.size() && scores.get(i) >= score) {
					i++;
				}
				hits.add(i, s);
				scores.add(i, score);
			}
		}
		StringBuilder b = new StringBuilder("<p>" + hits.size() + " results for " + StubServer.esc(query) + "</p>\n<ol>\n");
		for (String[] s : hits) {
			b.append("<li><a href=\"").append(StubServer.esc(s[2])).append("\">").append(StubServer.esc(s[1])).append("</a> ")
					.append(StubServer.esc(s[3].replace(";", ", "))).append("</li>\n");
		}
		StubServer.html(ex, 200, engine + ": " + query, b.append("</ol>\n").toString());
	}
}
