/*
 * Forwards WebView load progress to the fullscreen activity through its static updateProgress
 * helper, passing the activity captured at construction.
 */
package com.mx.garralia.navigation;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class FullscreenChromeClient extends WebChromeClient
{
	@Override
	public final void onProgressChanged(WebView webView, int progress)
	{
		MxFullscreenWebviewActivity.updateProgress(activity, progress);
	}

	FullscreenChromeClient(MxFullscreenWebviewActivity mxfullscreenwebviewactivity)
	{
		super();
		activity = mxfullscreenwebviewactivity;
	}

	private MxFullscreenWebviewActivity activity;
}
