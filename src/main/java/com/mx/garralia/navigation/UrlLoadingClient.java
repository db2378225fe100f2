/*
 * Sends every navigation to the fixed WebView given at construction, which may differ from the
 * view that raised it. Returning true stops default handling.
 */
package com.mx.garralia.navigation;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class UrlLoadingClient extends WebViewClient {
    private WebView webView;

    UrlLoadingClient(WebView webView){
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        this.webView.loadUrl(url);
        return true;
    }
}
