/*
 * Keeps navigation inside the fullscreen activity's own WebView: each intercepted URL shows the
 * activity's progress bar and is loaded there.
 */
package com.mx.garralia.navigation;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class FullscreenWebViewClient extends WebViewClient
{
	@Override
	public final boolean shouldOverrideUrlLoading(WebView webView, String url)
	{
		activity.progressBar.setVisibility(View.VISIBLE);
		activity.webView.loadUrl(url);
		// Returning true tells WebView the client handled the URL itself, so the default handling
		// does not also run.
		return true;
	}

	FullscreenWebViewClient(MxFullscreenWebviewActivity mxfullscreenwebviewactivity)
	{
		super();
		activity = mxfullscreenwebviewactivity;
	}

	private MxFullscreenWebviewActivity activity;
}
