/*
 * Pairs a WebView with its owning WebViewManager and an index that starts at 0.
 */
package com.mx.garralia;

import android.webkit.WebView;

final class WebViewHolder {
    private WebViewManager manager;
    WebView webView;
    int index;

    WebViewHolder(WebViewManager manager, WebView webView) {
        this.manager = manager;
        this.webView = webView;
        this.index = 0;
    }
}
