/*
 * Forwards each WebView load-progress value (0 to 100, as WebChromeClient reports it) to the
 * app-center activity's reportProgress.
 */
package com.mx.garralia.navigation;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressChromeClient extends WebChromeClient {
    private MxAppCenterActivity4JSWebView webView;

    ProgressChromeClient(MxAppCenterActivity4JSWebView webView){
        this.webView = webView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

        String currentProgress = "newProgress=" + newProgress;

        this.webView.reportProgress(newProgress);

    }
}
