/*
 * Contract for one browser tab shown as a ClientView: loading control, offline mode, text
 * selection, zoom, pause and resume, plus queries for URL, title, favicon, progress and app id.
 */
package com.mx.garralia;

import android.graphics.Bitmap;

import com.mx.braretro.ClientView;

public interface BrowserTab extends ClientView {

	void reload();

	boolean isSelectTextMode();

	void setoffline(boolean offline);

	boolean consumeUrl(CharSequence url);

	int getLoadingProgress();

	void cancelSelectTextMode();

	void stopLoading();

	void selectText();

	void onPause();

	String getAppId();

	String getUrl();

	void onResume();

	void zoomIn();

	void zoomOut();

	Bitmap getFavicon();

	String getTitle();
}
