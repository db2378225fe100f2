package com.mx.garralia.readmode;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.mx.garralia.MxWebView;

/**
 * Pull-to-refresh around an MxWebView: the pull starts once the page is scrolled to its bottom.
 */
final class PullToRefreshWebView extends PullToRefreshBase {

    PullToRefreshWebView(Context context) {
        super(context);
    }

    @Override
    protected View createRefreshableView(Context context) {
        return new MxWebView(context);
    }

    @Override
    protected boolean isReadyForPull() {
        WebView webView = (WebView) refreshableView;
        // Content height is in CSS pixels; the scale turns it into screen pixels like the scroll.
        return webView.getScrollY() >= webView.getContentHeight() * webView.getScale()
                - webView.getHeight() - 1;
    }
}
