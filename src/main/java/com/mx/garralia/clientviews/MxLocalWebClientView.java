package com.mx.garralia.clientviews;

import android.webkit.WebView;

import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.TabEventListener2;
import com.mx.braretro.MxActivity;

/**
 * A local page (file:// or file:///android_asset/) in a tab of its own, opened as
 * mx://views/com.mx.garralia.clientviews.MxLocalWebClientView?url=&lt;page&gt;. The page's title
 * goes to the tab.
 */
public class MxLocalWebClientView extends MxBrowserClientView
{
	private WebView webView;
	
	public MxLocalWebClientView(MxActivity activity, TabEventListener2 listener)
	{
		super(activity, listener);
		webView = new WebView(activity);
		// Only a chrome client is set here; unlike MxActivityClientView, there is no
		// WebViewClient.
		webView.setWebChromeClient(new LocalWebChromeClient(this));
		setContentView(webView);
	}
	
	@Override
	protected void doLoadUrl(String url)
	{
		// The page to show is the url parameter of the mx:// address.
		String page = (String) getQueryData(url).get("url");
		// An address without a url parameter leaves the current page in place.
		if(page != null)
			webView.loadUrl(page);
	}
}
