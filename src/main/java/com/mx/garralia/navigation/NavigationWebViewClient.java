/*
 * Routes each link opened in the navigation WebView to MxWebNavigationView.openNewUrl instead of
 * loading it in place, and records one web visit for the URL with StatisticsManager.
 */
package com.mx.garralia.navigation;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mx.garralia.statistics.StatisticsManager;

final class NavigationWebViewClient extends WebViewClient
{
	private MxWebNavigationView navigationView;
	
	NavigationWebViewClient(MxWebNavigationView mxwebnavigationview)
	{
        super();
        navigationView = mxwebnavigationview;
    }
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		navigationView.openNewUrl(url, false);
		StatisticsManager.getInstance().recordWebCount(1, url);
		// true stops the WebView from also loading the URL itself.
		return true;
	}
}
