/*
 * Stands in for the update server (portal.example and portal-global.example/mxbrowser): update.jsp
 * answers the resource list XML that UpdateXmlHandler reads (resources with versions and URLs,
 * configuration, the newest browser release, notifications), built from catalogue.txt; it then
 * serves those resources (topsites JSON, quickdial XML, addons listing XML, newnavigation page),
 * the icons they name, the release notes, notices, add-on pages and the packages to download.
 */
package com.mx.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dispatches each request by its path under /mxbrowser/ and answers 404 for any other path or for
 * an id, version or code the catalogue lacks. updateXml lists every name in RESOURCES at the
 * single Catalogue.version(), so all four resources share one version, and it links only the
 * release with the highest numeric version code. The resources, pages and packages are built again
 * from catalogue rows on every request. packageFile fixes the zip entry time, so the same
 * arguments give the same bytes; the addons listing passes the same arguments as the download, so
 * its app_size is the length that download.jsp sends.
 */
final class UpdateStub implements HttpHandler {

	private static final String BASE = "http://portal.example/mxbrowser/";
	static final String[] RESOURCES = {"topsites", "quickdial", "addons", "newnavigation"};

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = StubServer.query(ex);
		if (path.equals("/mxbrowser/update.jsp")) {
			send(ex, "text/xml", updateXml(q));
		} else if (path.startsWith("/mxbrowser/res/")) {
			String name = path.substring("/mxbrowser/res/".length());
			String data = resource(name);
			if (data == null) {
				StubServer.notFound(ex);
			} else {
				send(ex, name.equals("topsites") ? "application/json" : name.equals("newnavigation") ? "text/html" : "text/xml", data);
			}
		} else if (path.startsWith("/mxbrowser/icon/") && path.endsWith(".png")) {
			String name = StubServer.decode(path.substring("/mxbrowser/icon/".length(), path.length() - 4));
			StubServer.send(ex, 200, "image/png", Catalogue.icon(name, 48));
		} else if (path.equals("/mxbrowser/changelog.jsp")) {
			String[] release = Catalogue.find("release", q.get("version_code"));
			if (release == null) {
				StubServer.notFound(ex);
			} else {
				StubServer.text(ex, 200, "Version " + release[1] + ": " + release[2]);
			}
		} else if (path.equals("/mxbrowser/notice.jsp")) {
			String[] notice = Catalogue.find("notice", q.get("version"));
			if (notice == null) {
				StubServer.notFound(ex);
			} else {
				StubServer.text(ex, 200, notice[1]);
			}
		} else if (path.startsWith("/mxbrowser/download/browser-") && path.endsWith(".apk")) {
			String code = path.substring("/mxbrowser/download/browser-".length(), path.length() - 4);
			String[] release = Catalogue.find("release", code);
			if (release == null) {
				StubServer.notFound(ex);
			} else {
				StubServer.file(ex, "application/vnd.android.package-archive", "browser-" + code + ".apk",
						packageFile("browser", release[1], release[0], release[2]));
			}
		} else if (path.equals("/mxbrowser/addons/detail.jsp") || path.equals("/mxbrowser/addons/download.jsp")) {
			String[] a = Catalogue.find("addon", q.get("id"));
			if (a == null) {
				StubServer.notFound(ex);
			} else if (path.endsWith("detail.jsp")) {
				StubServer.html(ex, 200, a[2], "<img src=\"" + Catalogue.iconUrl(a[2]) + "\"/>\n<p>" + StubServer.esc(a[3])
						+ "</p>\n<p>Version " + StubServer.esc(a[4]) + " by " + StubServer.esc(a[7]) + "</p>\n<p><a href=\""
						+ StubServer.esc(addonDownloadUrl(a)) + "\">Download</a></p>\n");
			} else {
				StubServer.file(ex, "application/vnd.android.package-archive", a[6] + ".apk", packageFile(a[6], a[4], a[5], a[3]));
			}
		} else {
			StubServer.notFound(ex);
		}
	}

	private static void send(HttpExchange ex, String type, String s) throws IOException {
		StubServer.send(ex, 200, type + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The answer to update.jsp: every resource at the catalogue's version, the configuration, the
	 * newest release (the app compares its version code itself) and the notices.
	 */
	static String updateXml(Map<String, String> q) {
		String lang = q.containsKey("language") ? q.get("language") : "en";
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n<resource>\n");
		int version = Catalogue.version();
		for (String name : RESOURCES) {
			x.append("<item name=\"").append(name).append("\" version=\"").append(version).append("\" url=\"")
					.append(BASE).append("res/").append(name).append("\"/>\n");
		}
		x.append("</resource>\n<configuration>\n");
		for (String[] c : Catalogue.rows("config")) {
			x.append("<item key=\"").append(attr(c[0])).append("\" value=\"").append(attr(c[1])).append("\" option=\"")
					.append(attr(c[2])).append("\"/>\n");
		}
		x.append("</configuration>\n");
		String[] newest = null;
		for (String[] r : Catalogue.rows("release")) {
			if (newest == null || Integer.parseInt(r[0]) > Integer.parseInt(newest[0])) {
				newest = r;
			}
		}
		if (newest != null) {
			x.append("<version>\n<item name=\"browser\" version=\"").append(newest[0]).append("\" url=\"").append(BASE)
					.append("download/browser-").append(newest[0]).append(".apk\"/>\n<item name=\"message\" url=\"")
					.append(BASE).append("changelog.jsp?version_code=").append(newest[0]).append("&amp;language=")
					.append(attr(lang)).append("\"/>\n</version>\n");
		}
		x.append("<notification>\n");
		for (String[] n : Catalogue.rows("notice")) {
			x.append("<item version=\"").append(n[0]).append("\" url=\"").append(BASE).append("notice.jsp?version=")
					.append(n[0]).append("\"/>\n");
		}
		x.append("</notification>\n</update>\n");
		return x.toString();
	}

	/** The resource files, built from the catalogue. */
	static String resource(String name) {
		if (name.equals("topsites")) {
			JSONArray list = new JSONArray();
			for (String[] s : Catalogue.rows("site")) {
				try {
					list.put(new JSONObject().put("title", s[1]).put("url", s[2]).put("keywords", s[3]));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
			return "{\"topsites\":" + list + "}";
		}
		if (name.equals("quickdial")) {
			StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<quickdial>\n");
			for (String[] s : Catalogue.rows("site")) {
				if (s[4].equals("q")) {
					x.append("<item title=\"").append(attr(s[1])).append("\" url=\"").append(attr(s[2]))
							.append("\" iconurl=\"").append(attr(Catalogue.iconUrl(s[1])))
							.append("\" support_from=\"0\" support_sdk=\"0\"/>\n");
				}
			}
			return x.append("</quickdial>\n").toString();
		}
		if (name.equals("addons")) {
			StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<addons>\n");
			for (String[] a : Catalogue.rows("addon")) {
				x.append("<addon id=\"").append(attr(a[0])).append("\" type=\"").append(attr(a[1]))
						.append("\" name=\"").append(attr(a[2])).append("\" icon_url=\"").append(attr(Catalogue.iconUrl(a[2])))
						.append("\" detail_url=\"").append(BASE).append("addons/detail.jsp?id=").append(attr(a[0]))
						.append("\" download_url=\"").append(attr(addonDownloadUrl(a)))
						.append("\" short_description=\"").append(attr(a[3])).append("\" app_size=\"")
						.append(packageFile(a[6], a[4], a[5], a[3]).length).append("\" author_name=\"").append(attr(a[7]))
						.append("\" support_from=\"").append(attr(a[8])).append("\" support_sdk=\"").append(attr(a[9]))
						.append("\" vname=\"").append(attr(a[4])).append("\" vcode=\"").append(attr(a[5]))
						.append("\" pkg=\"").append(attr(a[6])).append("\"/>\n");
			}
			return x.append("</addons>\n").toString();
		}
		if (name.equals("newnavigation")) {
			StringBuilder h = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"/>"
					+ "<meta name=\"viewport\" content=\"width=device-width\"/><title>Web navigation</title></head>\n<body>\n");
			for (String[] c : Catalogue.rows("cat")) {
				h.append("<h2>").append(StubServer.esc(c[1])).append("</h2>\n<ul>\n");
				for (String[] s : Catalogue.rows("site")) {
					if (s[0].equals(c[0])) {
						h.append("<li><a href=\"").append(StubServer.esc(s[2])).append("\">").append(StubServer.esc(s[1]))
								.append("</a></li>\n");
					}
				}
				h.append("</ul>\n");
			}
			return h.append("</body></html>\n").toString();
		}
		return null;
	}

	/** The add-on's download link; the app fills in the %...% parameters before it downloads. */
	private static String addonDownloadUrl(String[] a) {
		return BASE + "addons/download.jsp?id=" + a[0] + "&channelid=%channelid%&version_code=%version_code%";
	}

	static String attr(String s) {
		return StubServer.esc(s);
	}

	/**
	 * A package to download: a zip whose one entry names the package, its version and what it is.
	 * (No installable Android package can be made here; the app only downloads and hands it on.)
	 */
	static byte[] packageFile(String pkg, String versionName, String versionCode, String about) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			ZipEntry entry = new ZipEntry("package.txt");
			entry.setTime(0);
			zip.putNextEntry(entry);
			zip.write(("package=" + pkg + "\nversionName=" + versionName + "\nversionCode=" + versionCode + "\nabout=" + about + "\n")
					.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			zip.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
