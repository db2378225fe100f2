/*
 * Keeps navigation inside the app-center page: each URL the page tries to open is loaded again in
 * the same WebView instead of going to default handling.
 */
package com.mx.garralia.navigation;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AppCenterWebViewClient2 extends WebViewClient{

    private MxAppCenterActivity4JSWebView webView;

    AppCenterWebViewClient2(MxAppCenterActivity4JSWebView webView){
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String currentUrl = "点击的currentUrl=" + url;
        // The current load is stopped before the new URL is loaded, and returning true tells
        // WebView the client has taken over this navigation.
        view.stopLoading();
        view.loadUrl(url);
        return true;
    }
}
