/*
 * Builds the read-mode screen. It creates the pull-to-refresh wrapper and stores it, with its
 * inner web view, in the activity's fields. It enables JavaScript, exposes a helper object to the
 * page, attaches the progress, page, touch and tap handlers, loads the reader page from app
 * assets, and adds the wrapper as this view's child. The handlers reach the activity through this
 * view's activity field.
 */
package com.mx.garralia.readmode;

import android.view.GestureDetector;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mx.garralia.MxWebView;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;
import com.mx.cyvonor.JsInterface;

final class ReadModeClientView extends MxClientView {

    final ReadModeActivity activity;

    public ReadModeClientView(ReadModeActivity readModeActivity, MxActivity mActivity) {
        super(mActivity);
        this.activity = readModeActivity;
        // The wrapper goes into the activity field first because every later step and the handlers
        // read it from there; the activity also acts as its refresh listener.
        activity.mPullToRefreshWebView = new PullToRefreshWebView(readModeActivity);
        activity.mPullToRefreshWebView.setOnRefreshListener(readModeActivity);
        activity.mPullToRefreshWebView.setBackgroundResource(R.color.readmode_bg_day);
        activity.mPullToRefreshWebView.setScrollBackground(R.drawable.readmode_scroll_bg_day);
        activity.mPullToRefreshWebView.initRefreshView();
        // Refresh stays off until ReadModeWebClient enables it once the reader page has finished
        // loading.
        activity.mPullToRefreshWebView.setRefreshEnabled(false);
        activity.mPullToRefreshWebView.hideRefreshView();

        activity.mDisplayWebView = (MxWebView) activity.mPullToRefreshWebView.refreshableView;
        activity.mDisplayWebView.resumeTimers();
        WebSettings settings = activity.mDisplayWebView.getSettings();
        settings.setJavaScriptEnabled(true);

        // 暴露一些辅助js方法
        JsInterface.getInstance().installJsObject(activity.mDisplayWebView, "readmode");

        activity.mDisplayWebView.setWebChromeClient(new ReadModeProgressClient(this));
        activity.mDisplayWebView.setWebViewClient(new ReadModeWebClient(this));

        final GestureDetector gestureDetector = new GestureDetector(getContext(),
                new ReadModeGestureListener(this));

        activity.mDisplayWebView.setOnTouchListener(new ReadModeTouchListener(this,
                gestureDetector));

        activity.mDisplayWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        activity.mDisplayWebView.loadUrl("file:///android_asset/read.html");

        activity.mDisplayWebView.requestFocus();
        addView(activity.mPullToRefreshWebView);

    }

}
