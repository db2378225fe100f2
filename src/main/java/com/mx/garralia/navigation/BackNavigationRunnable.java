/*
 * Steps the activity's WebView back one history entry. With no history left, it only stops any
 * load in progress.
 */
package com.mx.garralia.navigation;

final class BackNavigationRunnable implements Runnable {
    private MxAppCenterActivity4JSWebView webView;

    BackNavigationRunnable(MxAppCenterActivity4JSWebView webView) {
        this.webView = webView;
    }

    @Override
    public final void run() {
        if (this.webView.webView.canGoBack()) {
            this.webView.webView.goBack();
        } else {
            this.webView.webView.stopLoading();
        }
    }
}
