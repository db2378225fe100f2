/*
 * Keeps WebViews as WebViewHolder entries with a counter and tears a WebView down once its counter
 * reaches zero on release.
 */
package com.mx.garralia;

import android.webkit.WebView;

import com.mx.garralia.preferences.BrowserPreferences;

import java.util.ArrayList;

final class WebViewPool
{
  ArrayList pooledViews;
  final WebViewManager manager;
  
  WebViewPool(WebViewManager paramWebViewManager)
  {
    this.manager = paramWebViewManager;
    this.pooledViews = new ArrayList();
  }
  
  /**
   * Matches by identity (==). The loop nulls loopHolder after every miss, so it is non-null only
   * when a match broke out; a WebView not in the list throws IllegalStateException. Each call
   * lowers the holder's index by one: 2 becomes 1 and the view stays pooled, 1 becomes 0 and the
   * view is torn down.
   */
  final void releaseWebView(WebView paramWebView) {
    Object loopHolder = null;
    for (int i = 0; i < this.pooledViews.size(); i++) {
      loopHolder = (WebViewHolder) this.pooledViews.get(i);
      if (((WebViewHolder)loopHolder).webView == paramWebView)
        break;
      loopHolder = null;
    }
    if (loopHolder == null) {
      throw new IllegalStateException("this webview not obatain from webview pool");
    }
    ((WebViewHolder)loopHolder).index -= 1;
    if (((WebViewHolder)loopHolder).index == 0)
    {
      // At zero the holder leaves the list, its settings are unbound from BrowserPreferences and
      // its listeners cleared; then the WebView is destroyed and the reference dropped.
      this.pooledViews.remove(loopHolder);
      
      BrowserPreferences localBrowserPreferences = BrowserPreferences.getInstance();
      if (((WebViewHolder)loopHolder).webView.getSettings() != null)
        localBrowserPreferences.unbindWebSettings(((WebViewHolder)loopHolder).webView.getSettings());
      ((WebViewHolder)loopHolder).webView.setDownloadListener(null);
      ((WebViewHolder)loopHolder).webView.setOnLongClickListener(null);
      
      ((WebViewHolder)loopHolder).webView.destroy();
      ((WebViewHolder)loopHolder).webView = null;
    }
  }
}
