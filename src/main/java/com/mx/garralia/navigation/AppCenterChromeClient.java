/*
 * Chrome client for the JS app-center web view. It forwards each page-load progress value, 0 to
 * 100, to the activity's updateProgress.
 */
package com.mx.garralia.navigation;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class AppCenterChromeClient extends WebChromeClient
{
  private MxAppCenterActivity4JS activity;
  
  AppCenterChromeClient(MxAppCenterActivity4JS paramMxAppCenterActivity4JS)
  {
    this.activity = paramMxAppCenterActivity4JS;
  }
  
  @Override
  public final void onProgressChanged(WebView paramWebView, int paramInt)
  {
    String str = "newProgress=" + paramInt;
    this.activity.updateProgress(paramInt);
  }
}
