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
        ThumbnailCapturer.capturePage(client.host, view, this.client.listener);
    }
}
