/*
 * Context-menu info carrying the WebView hit-test result that is captured when the menu opens and
 * read by the web view's menu handlers.
 */
package com.mx.garralia.navigation;

import android.view.ContextMenu;
import android.webkit.WebView;

public final class WebContextMenuInfo implements ContextMenu.ContextMenuInfo
{
  private NavigationWebView webView;
  public WebView.HitTestResult hitTestResult;
  
  WebContextMenuInfo(NavigationWebView webView)
  {
    this.webView = webView;
  }
}
