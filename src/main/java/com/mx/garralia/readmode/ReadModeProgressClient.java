/*
 * Forwards every load-progress update of the reader web view to the activity, unlike
 * ReadModeChromeClient, which forwards only during a refresh.
 */
package com.mx.garralia.readmode;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ReadModeProgressClient extends WebChromeClient {

    private ReadModeClientView host;

    ReadModeProgressClient(ReadModeClientView host) {
        this.host = host;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        host.activity.notifyUpdateProgress(progress);
    }
}
