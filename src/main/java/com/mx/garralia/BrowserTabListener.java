/*
 * Callbacks a tab host receives: tabs added and removed, title, favicon and icon updates, load
 * progress, busy and tab state, and a chance to take over a URL.
 */
package com.mx.garralia;

import android.graphics.Bitmap;

public interface BrowserTabListener {

	void setTabState(int enabled, boolean state);

	void onTabAdded(BrowserTab tab);

	void onTabFavicon(BrowserTab tab, Bitmap icon);

	void onTabTitle(BrowserTab tab, String title);

	void onTabProgress(String url, int progress);

	boolean shouldOverrideUrl(BrowserTab tab, String url);

	void onTabIcon(String url, Bitmap icon, boolean state);

	void setBusy(boolean enabled);

	void onTabRemoved(BrowserTab tab);
}
