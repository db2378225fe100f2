/*
 * Keeps navigation out of the reader view. Each time the reader page finishes loading, it applies
 * the chosen font size, appends a page section, runs the night script and enables pull-to-refresh.
 */
package com.mx.garralia.readmode;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mx.garralia.util.BackgroundPainter;
import com.mx.cyvonor.JsInterface;

final class ReadModeWebClient extends WebViewClient {

    private ReadModeClientView host;

    ReadModeWebClient(ReadModeClientView host) {
        this.host = host;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Any link is opened through BackgroundPainter instead, and returning true stops the
        // reader view from loading it.
        BackgroundPainter.openUrl(url, true, host.getActivity());
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        host.activity.useCustomizedFontSize();
        // 例子：addPage(“2”)
        view.loadUrl("javascript:addPage('" + (host.activity.mPageNum++) + "')");
        JsInterface.getInstance().runJsCodeWithName(view, "readnight");
        host.activity.mPullToRefreshWebView.setRefreshEnabled(true);
    }

}
