/*
 * Stands in for the feedback, crash report and vote services of portal.example: feedback.php shows
 * a device's feedback page (form and thread), takes posted feedback, answers action=check with
 * {"messages": unread replies}, shows them with action=get (marking them read) and takes the
 * service side's replies with action=reply (POST deviceid, content); bugcollect/bugreport.php keeps
 * crash reports (GET lists them as JSON); mxbrowser/vote.php?imei= answers "1" once that device
 * voted (sent &status=1), else "0".
 */
package com.mx.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FeedbackStub implements HttpHandler {

	private static final class Message {
		boolean fromUser;
		boolean read;
		Map<String, String> fields;
	}

	private final Map<String, List<Message>> threads = new HashMap<String, List<Message>>();
	private final JSONArray reports = new JSONArray();
	private final Map<String, String> votes = new HashMap<String, String>();

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = StubServer.query(ex);
		boolean post = "POST".equals(ex.getRequestMethod());
		try {
			if (path.equals("/feedback/feedback.php")) {
				Map<String, String> form = post ? StubServer.form(ex) : new HashMap<String, String>();
				Map<String, String> all = new HashMap<String, String>(q);
				all.putAll(form);
				feedback(ex, all.getOrDefault("action", ""), all, post);
			} else if (path.equals("/bugcollect/bugreport.php")) {
				if (post) {
					Map<String, String> form = StubServer.form(ex);
					if (!form.containsKey("STACK_TRACE")) {
						StubServer.json(ex, 400, new JSONObject().put("result", "0").put("error", "no STACK_TRACE"));
						return;
					}
					reports.put(new JSONObject(form).put("host", StubServer.host(ex)));
					StubServer.json(ex, 200, new JSONObject().put("result", "1").put("id", reports.length()));
				} else {
					StubServer.json(ex, 200, new JSONObject().put("reports", reports));
				}
			} else if (path.equals("/mxbrowser/vote.php") && q.containsKey("imei")) {
				if (q.containsKey("status")) {
					votes.put(q.get("imei"), q.get("status"));
				}
				StubServer.text(ex, 200, "1".equals(votes.get(q.get("imei"))) ? "1" : "0");
			} else {
				StubServer.notFound(ex);
			}
		} catch (JSONException e) {
			StubServer.text(ex, 400, String.valueOf(e));
		}
	}

	private void feedback(HttpExchange ex, String action, Map<String, String> p, boolean post) throws IOException, JSONException {
		String device = p.get("deviceid");
		if (device == null || device.isEmpty()) {
			StubServer.text(ex, 400, "deviceid is needed");
			return;
		}
		List<Message> thread = threads.computeIfAbsent(device, k -> new ArrayList<Message>());
		if (action.equals("check")) {
			int unread = 0;
			for (Message m : thread) {
				unread += !m.fromUser && !m.read ? 1 : 0;
			}
			StubServer.json(ex, 200, new JSONObject().put("messages", unread));
		} else if (action.equals("reply") && post && p.containsKey("content")) {
			thread.add(message(false, p));
			StubServer.json(ex, 200, new JSONObject().put("result", "1").put("messages", thread.size()));
		} else if (action.equals("get")) {
			String page = threadHtml(thread);
			for (Message m : thread) {
				m.read = true;
			}
			StubServer.html(ex, 200, "Replies to your feedback", page);
		} else if (action.isEmpty()) {
			String note = "";
			if (post) {
				String content = p.getOrDefault("content", "").trim();
				if (content.isEmpty()) {
					note = "<p>Please write your feedback.</p>\n";
				} else {
					thread.add(message(true, p));
					note = "<p>Thank you, your feedback was received.</p>\n";
				}
			}
			StubServer.html(ex, 200, "Feedback", note + "<form method=\"post\" action=\"feedback.php?deviceid=" + StubServer.enc(device)
					+ "&amp;lang=" + StubServer.enc(p.getOrDefault("lang", "")) + "\">\n<textarea name=\"content\"></textarea><br/>\n"
					+ "Contact: <input name=\"contact\"/><br/>\n<input type=\"submit\" value=\"Send\"/>\n</form>\n" + threadHtml(thread));
		} else {
			StubServer.text(ex, 400, "unknown action " + action);
		}
	}

	private static Message message(boolean fromUser, Map<String, String> p) {
		Message m = new Message();
		m.fromUser = fromUser;
		m.fields = new HashMap<String, String>(p);
		m.fields.remove("action");
		return m;
	}

	private static String threadHtml(List<Message> thread) {
		StringBuilder b = new StringBuilder("<ul id=\"thread\">\n");
		for (Message m : thread) {
			b.append("<li class=\"").append(m.fromUser ? "you" : "reply").append("\">").append(m.fromUser ? "You: " : "Reply: ")
					.append(StubServer.esc(m.fields.get("content"))).append("</li>\n");
		}
		return b.append("</ul>\n").toString();
	}
}
