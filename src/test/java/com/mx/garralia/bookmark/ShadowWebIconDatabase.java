package com.mx.garralia.bookmark;

import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host has no WebView provider, so WebIconDatabase.getInstance() throws; this gives the
 * bookmark store an icon database that keeps no icons.
 */
@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {
	private static final WebIconDatabase NONE = new WebIconDatabase() {
		public void open(String path) {}
		public void close() {}
		public void removeAllIcons() {}
		public void requestIconForPageUrl(String url, IconListener listener) {}
		public void bulkRequestIconForPageUrl(android.content.ContentResolver cr, String where, IconListener listener) {}
		public void retainIconForPageUrl(String url) {}
		public void releaseIconForPageUrl(String url) {}
	};

	@Implementation
	protected static WebIconDatabase getInstance() {
		return NONE;
	}
}
