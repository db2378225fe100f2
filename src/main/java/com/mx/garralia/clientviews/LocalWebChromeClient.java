/*
 * Passes each page title the WebView receives on to the local web view's client-view listener,
 * tagged with that view.
 */
package com.mx.garralia.clientviews;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class LocalWebChromeClient extends WebChromeClient
{
	private MxLocalWebClientView localView;
	
	LocalWebChromeClient(MxLocalWebClientView lv)
	{
		this.localView = lv;
	}
	
	@Override
	public final void onReceivedTitle(WebView view, String title)
	{
		this.localView.isActive();
		this.localView.getClientViewListener().onReceivedTitle(this.localView, title);
	}
}
