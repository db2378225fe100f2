package com.mx.garralia.host;

import android.webkit.WebIconDatabase;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for Android's WebIconDatabase (named in robolectric.properties): the host has no
 * WebView provider, so WebIconDatabase.getInstance() throws. This icon database keeps no icons; it
 * remembers which listener asked for which page's icon, so that the engine's answer can be played.
 */
@Implements(WebIconDatabase.class)
public class HostWebIconDatabase {
	/**
	 * One listener per page URL: a second request for the same URL replaces the first. Static and
	 * never cleared here.
	 */
	public static final Map<String, WebIconDatabase.IconListener> REQUESTS = new HashMap<>();
	/**
	 * Every call but requestIconForPageUrl does nothing.
	 */
	private static final WebIconDatabase DB = new WebIconDatabase() {
		public void open(String path) {}
		public void close() {}
		public void removeAllIcons() {}
		public void requestIconForPageUrl(String url, IconListener listener) { REQUESTS.put(url, listener); }
		public void bulkRequestIconForPageUrl(android.content.ContentResolver cr, String where, IconListener listener) {}
		public void retainIconForPageUrl(String url) {}
		public void releaseIconForPageUrl(String url) {}
	};

	@Implementation
	protected static WebIconDatabase getInstance() {
		// The same instance on every call.
		return DB;
	}
}
