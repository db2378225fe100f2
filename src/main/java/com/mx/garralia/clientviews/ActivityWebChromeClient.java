/*
 * Forwards each WebView page-load progress change to the owning MxActivityClientView through
 * notifyUpdateProgress.
 */
package com.mx.garralia.clientviews;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ActivityWebChromeClient extends WebChromeClient
{
	private MxActivityClientView activityView;
	
	ActivityWebChromeClient(MxActivityClientView av)
	{
		this.activityView = av;
	}
	
	@Override
	public final void onProgressChanged(WebView view, int newProgress)
	{
		// WebChromeClient reports newProgress as a percentage from 0 to 100, and it is passed on
		// unchanged.
		this.activityView.notifyUpdateProgress(newProgress);
	}
}
