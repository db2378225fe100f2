/*
 * Stands in for the skin server (portal.example/mxbrowser/skin/): skinlist.jsp answers the skin
 * list XML that the skin store and the skin settings list read (<skins><item title package vcode
 * vname url iconurl pkgsize detailurl linkurl/></skins>), the catalogue's skins that the asking
 * app's version_code can use; diy_pics.xml lists the recommended DIY wallpaper pictures (<pics>
 * <item name url thumbnailurl/></pics>). It then serves the skins' icons and detail pages, the
 * pictures and their thumbnails (drawn from their names) and the skin packages to download.
 */
package com.mx.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class SkinStub implements HttpHandler {

	private static final String BASE = "http://portal.example/mxbrowser/skin/";
	private static final String APK = "application/vnd.android.package-archive";

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/mxbrowser/skin/".length());
		Map<String, String> q = StubServer.query(ex);
		if (path.equals("skinlist.jsp")) {
			send(ex, skinList(q.get("version_code")));
		} else if (path.equals("diy_pics.xml")) {
			send(ex, picList());
		} else if (path.equals("detail.jsp") && Catalogue.find("skin", q.get("package")) != null) {
			String[] s = Catalogue.find("skin", q.get("package"));
			StubServer.html(ex, 200, s[1], "<img src=\"" + StubServer.esc(BASE + "icon/" + s[0] + ".png") + "\"/>\n<p>"
					+ StubServer.esc(s[5]) + "</p>\n<p>Version " + StubServer.esc(s[2]) + "</p>\n<p><a href=\""
					+ StubServer.esc(BASE + "download/" + s[0] + ".apk") + "\">Download</a></p>\n");
		} else if (path.startsWith("icon/") && path.endsWith(".png") && Catalogue.find("skin", name(path, "icon/")) != null) {
			StubServer.send(ex, 200, "image/png", Catalogue.icon(name(path, "icon/"), 48));
		} else if (path.startsWith("pics/") && path.endsWith("_thumb.png") && isPic(name(path, "pics/").replaceFirst("_thumb$", ""))) {
			StubServer.send(ex, 200, "image/png", Catalogue.icon(name(path, "pics/").replaceFirst("_thumb$", ""), 64));
		} else if (path.startsWith("pics/") && path.endsWith(".png") && isPic(name(path, "pics/"))) {
			StubServer.send(ex, 200, "image/png", Catalogue.icon(name(path, "pics/"), 320));
		} else if (path.startsWith("download/") && path.endsWith(".apk") && Catalogue.find("skin", name(path, "download/")) != null) {
			String[] s = Catalogue.find("skin", name(path, "download/"));
			StubServer.file(ex, APK, s[0] + ".apk", skinPackage(s));
		} else if (path.equals("diyskin.apk")) {
			String[] d = Catalogue.rows("diyskin").get(0);
			StubServer.file(ex, APK, d[0] + ".apk", UpdateStub.packageFile(d[0], d[1], d[2], d[3]));
		} else {
			StubServer.notFound(ex);
		}
	}

	/** The file name between the prefix and the extension. */
	private static String name(String path, String prefix) {
		return StubServer.decode(path.substring(prefix.length(), path.lastIndexOf('.')));
	}

	private static boolean isPic(String name) {
		return Catalogue.find("diypic", name) != null;
	}

	private static byte[] skinPackage(String[] s) {
		return UpdateStub.packageFile(s[0], s[2], s[3], s[5]);
	}

	/** The skins whose lowest app version is at most the asking app's (all when it sends none). */
	static String skinList(String versionCode) {
		int app = Integer.MAX_VALUE;
		try {
			app = Integer.parseInt(versionCode);
		} catch (NumberFormatException e) {
		}
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<skins>\n");
		for (String[] s : Catalogue.rows("skin")) {
			if (Integer.parseInt(s[4]) > app) {
				continue;
			}
			String detail = BASE + "detail.jsp?package=" + StubServer.enc(s[0]);
			x.append("<item title=\"").append(StubServer.esc(s[1])).append("\" package=\"").append(StubServer.esc(s[0]))
					.append("\" vcode=\"").append(s[3]).append("\" vname=\"").append(StubServer.esc(s[2]))
					.append("\" url=\"").append(BASE).append("download/").append(StubServer.esc(s[0])).append(".apk")
					.append("\" iconurl=\"").append(BASE).append("icon/").append(StubServer.esc(s[0])).append(".png")
					.append("\" pkgsize=\"").append(skinPackage(s).length).append("\" detailurl=\"").append(StubServer.esc(detail))
					.append("\" linkurl=\"http://fun.example/skins/").append(StubServer.esc(s[0])).append("\"/>\n");
		}
		return x.append("</skins>\n").toString();
	}

	static String picList() {
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<pics>\n");
		for (String[] p : Catalogue.rows("diypic")) {
			String file = BASE + "pics/" + StubServer.enc(p[0]).replace("+", "%20");
			x.append("<item name=\"").append(StubServer.esc(p[0])).append("\" url=\"").append(StubServer.esc(file))
					.append(".png\" thumbnailurl=\"").append(StubServer.esc(file)).append("_thumb.png\"/>\n");
		}
		return x.append("</pics>\n").toString();
	}

	private static void send(HttpExchange ex, String xml) throws IOException {
		StubServer.send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}
}
