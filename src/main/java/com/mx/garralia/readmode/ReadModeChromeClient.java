/*
 * Forwards page-load progress to the read-mode activity, but only while the pull-to-refresh
 * wrapper is refreshing; other chrome callbacks keep the base behaviour.
 */
package com.mx.garralia.readmode;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ReadModeChromeClient extends WebChromeClient {

    private ReadModeActivity activity;

    ReadModeChromeClient(ReadModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (activity.mPullToRefreshWebView.isRefreshing())
            activity.notifyUpdateProgress(newProgress);
    }

}
