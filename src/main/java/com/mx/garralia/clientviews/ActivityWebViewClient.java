/*
 * Keeps navigation inside the WebView: link clicks load in the same view, except about: URLs, and
 * any load error replaces the page with a bundled asset page.
 */
package com.mx.garralia.clientviews;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ActivityWebViewClient extends WebViewClient
{
	private MxActivityClientView activityView;
	
	ActivityWebViewClient(MxActivityClientView av)
	{
		this.activityView = av;
	}
	
	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		view.loadUrl("file:///android_asset/404.html");
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{		
		// Returning false lets the WebView handle about: URLs itself; other URLs are loaded
		// explicitly, and true marks the navigation as handled.
		if(url.startsWith("about:"))
			return false;
		
		view.loadUrl(url);
		return true;
	}
}
