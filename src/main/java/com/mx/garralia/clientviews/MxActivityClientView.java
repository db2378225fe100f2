package com.mx.garralia.clientviews;

import android.webkit.WebView;

import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.TabEventListener2;
import com.mx.braretro.MxActivity;

/**
 * A web page in a tab of its own, opened as
 * mx://views/com.mx.garralia.clientviews.MxActivityClientView?url=&lt;page&gt;. Links stay in this
 * view, a page that fails to load is replaced by the bundled 404 page and the load progress goes
 * to the tab.
 */
public class MxActivityClientView extends MxBrowserClientView
{
	private WebView webView;
	
	public MxActivityClientView(MxActivity activity, TabEventListener2 listener)
	{
		super(activity, listener);
		// Each view has its own WebView, so pages in different tabs are independent.
		webView = new WebView(activity);
		webView.setWebViewClient(new ActivityWebViewClient(this));
		webView.setWebChromeClient(new ActivityWebChromeClient(this));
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
