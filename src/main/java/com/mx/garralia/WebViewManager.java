/*
 * Hands out web views grouped by string id, each group backed by a WebViewPool created on first
 * use. obtainWebView builds and configures a new MxWebView while the group holds fewer than 100
 * holders, and freeWebView passes a view back to its group's pool.
 */
package com.mx.garralia;

import android.content.Context;
import android.webkit.WebView;

import com.mx.garralia.multiplesdk.WebClientViewFactory;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.cyvonor.JsInterface;

import java.util.HashMap;

public class WebViewManager {
    /**
     * Keys are group ids and values WebViewPool instances; obtainWebView adds entries and nothing
     * here removes them.
     */
    private HashMap groupMap = new HashMap();
    private Context context = null;

    public WebViewManager(Context context) {
        this.context = context;
    }

    public final WebView obtainWebView(String groupId) {
        WebViewHolder webViewHolder;
        WebViewPool webViewPool = (WebViewPool) this.groupMap.get(groupId);
        if (webViewPool == null) {
            webViewPool = new WebViewPool(this);
            this.groupMap.put(groupId, webViewPool);
        }
        // Each group holds at most 100 views; beyond that the last one is shared
        if (webViewPool.pooledViews.size() < 100) {
            WebViewManager webViewManager = webViewPool.manager;
            WebViewManager webViewManager2 = webViewPool.manager;
            MxWebView createWebView = WebClientViewFactory.getInstance().createWebView(webViewManager2.context);
            // JavaScript objects are installed before settings are bound; nextPageEnabled is
            // checked only at creation, so it decides whether this view gets nextpage.
            JsInterface.getInstance().installJsObject(createWebView, "guest");
            JsInterface.getInstance().installJsObject(createWebView, "mmbrowser");
            JsInterface.getInstance().installJsObject(createWebView, "showsource");
            if (BrowserPreferences.getInstance().nextPageEnabled) {
                JsInterface.getInstance().installJsObject(createWebView, "nextpage");
            }
            JsInterface.getInstance().installJsObject(createWebView, "readdetect");
            createWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            BrowserPreferences preferences = BrowserPreferences.getInstance();
            // Binds the preference singleton to this view's WebSettings and applies the current
            // values at once through update.
            preferences.bindWebSettings(createWebView.getSettings()).update(preferences, null);
            createWebView.reset();
            WebViewHolder webViewHolder2 = new WebViewHolder(webViewManager, createWebView);
            webViewPool.pooledViews.add(webViewHolder2);
            // index is raised on every hand-out of a holder, including the first.
            webViewHolder2.index++;
            webViewHolder = webViewHolder2;
        } else {
            WebViewHolder webViewHolder3 = (WebViewHolder) webViewPool.pooledViews.get(webViewPool.pooledViews.size() - 1);
            webViewHolder3.index++;
            webViewHolder = webViewHolder3;
        }
        return webViewHolder.webView;
    }

    public final void freeWebView(String groupId, WebView view) {
        WebViewPool webViewPool = (WebViewPool) this.groupMap.get(groupId);
        // Freeing into a group that obtainWebView never created throws IllegalStateException.
        if (webViewPool == null) {
            throw new IllegalStateException("not found group id [" + groupId + "] on call freeWebview");
        }
        webViewPool.releaseWebView(view);
    }
}
