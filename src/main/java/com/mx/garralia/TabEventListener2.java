package com.mx.garralia;

import android.graphics.Bitmap;

/**
 * Callbacks from a tab's client view to the browser window: load progress, start and finish,
 * visited pages, titles, favicons, URL handling, new windows and the next page of an article.
 * The boolean flags passed with progress and load events are true when the tab is in the
 * background.
 */
public interface TabEventListener2 {

	/**
	 * The progress and load callbacks carry no tab reference, only the background flag, so the
	 * listener cannot tell which background tab reported.
	 */
	void setTabState(int progress, boolean inactive);

	/**
	 * A page started loading.
	 */
	void onTabIcon(String url, Bitmap favicon, boolean inactive);

	/**
	 * A page finished loading.
	 */
	void setBusy(boolean inactive);

	/**
	 * The tab visited its current URL.
	 */
	void onTabAdded(BrowserTab tab);

	/**
	 * The return value reports whether the listener took over loading this URL.
	 */
	boolean shouldOverrideUrlLoading(BrowserTab tab, String url);

	/**
	 * From here on, the callbacks name the tab they concern.
	 */
	void onReceivedTitle(BrowserTab tab, String title);

	void onReceivedIcon(BrowserTab tab, Bitmap icon);

	void onWindowCreated(BrowserTab tab);

	void onNextPageFound(String url, boolean isCurrent);
}
