/*
 * Runs two named JavaScript snippets on the captured WebView through the JsInterface singleton,
 * "applicationcenter" before "webviewinit", whenever run is invoked.
 */
package com.mx.garralia.navigation;

import android.webkit.WebView;

import com.mx.cyvonor.JsInterface;

final class JsInitRunnable implements Runnable
{
	JsInitRunnable(AppCenterWebViewClient appcenterwebviewclient, WebView webview)
	{
		owner = appcenterwebviewclient;
		webView = webview;
	}
	
	@Override
	public final void run()
	{
		JsInterface.getInstance().runJsCodeWithName(webView, "applicationcenter");
		JsInterface.getInstance().runJsCodeWithName(webView, "webviewinit");
	}

	private AppCenterWebViewClient owner;
	private WebView webView;
}
