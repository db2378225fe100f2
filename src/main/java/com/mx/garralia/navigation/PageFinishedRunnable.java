/*
 * Deferred step posted by LoadingWebViewClient: it asks the capturer host to draw the finished
 * WebView, passing the client's listener as it stands when this runs.
 */
package com.mx.garralia.navigation;

import android.webkit.WebView;

final class PageFinishedRunnable implements Runnable {
    private LoadingWebViewClient client;
    private WebView view;
    PageFinishedRunnable(LoadingWebViewClient client, WebView view){
        this.client = client;
        this.view = view;
    }
    @Override
    public final void run() {
        client.host.drawImageView(view, this.client.listener);
    }
}
