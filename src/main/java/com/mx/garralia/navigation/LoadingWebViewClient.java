/*
 * Drives page loads for ThumbnailCapturer. Links load in place. A load error stops the view and
 * removes its original URL from the host's pending set. A finished page posts PageFinishedRunnable
 * to the host's handler one second later.
 */
package com.mx.garralia.navigation;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class LoadingWebViewClient extends WebViewClient {
    final ThumbnailCapturer host;
    /**
     * Read when the posted runnable runs, not when the page finishes, so a setListener call in
     * that second changes which listener is used.
     */
    IconHolder listener;

    LoadingWebViewClient(ThumbnailCapturer host){
        this.host = host;
    }

    public final void setListener(IconHolder lsnr){
        this.listener = lsnr;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        String msg = "onReceivedError is working url: " + failingUrl;
        view.stopLoading();
        host.pendingHosts.remove(view.getOriginalUrl());
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        host.handler.postDelayed(new PageFinishedRunnable(this, view), 1000L);
    }
}
