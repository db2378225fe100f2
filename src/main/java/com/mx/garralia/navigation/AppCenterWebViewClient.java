/*
 * Web view client for the JS app center. It records each started page's URL on the activity and
 * posts the JS init runnable to the UI thread after each page finishes. Links that the activity
 * accepts as center URLs load in this same view. All other links open in a separate web-view
 * activity, with the URL passed as the currentUrl extra.
 */
package com.mx.garralia.navigation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AppCenterWebViewClient extends WebViewClient
{
  private MxAppCenterActivity4JS activity;
  
  AppCenterWebViewClient(MxAppCenterActivity4JS paramMxAppCenterActivity4JS)
  {
    this.activity = paramMxAppCenterActivity4JS;
  }
  
  @Override
  public final void onPageFinished(WebView paramWebView, String paramString)
  {
    this.activity.runOnUiThread(new JsInitRunnable(this, paramWebView));
  }
  
  @Override
  public final void onPageStarted(WebView paramWebView, String paramString, Bitmap paramBitmap)
  {
    String str = "当前的URL=" + paramString;
    // currentUrl is updated when a page starts rather than when it finishes, so it already holds
    // the new URL while that page loads.
    this.activity.currentUrl = paramString;
    super.onPageStarted(paramWebView, paramString, paramBitmap);
  }
  
  @Override
  public final boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString)
  {
    String str = "点击的currentUrl=" + paramString;
    if (MxAppCenterActivity4JS.isCenterUrl(paramString))
    {
      // Stops the current load before loading the clicked URL in the same view.
      paramWebView.stopLoading();
      paramWebView.loadUrl(paramString);
    }
    else
    {
      Intent localIntent = new Intent(this.activity, MxAppCenterActivity4JSWebView.class);
      localIntent.putExtra("currentUrl", paramString);
      this.activity.startActivity(localIntent);
    }
    // Returning true for every URL stops the WebView's own navigation. Loading is done explicitly
    // in the branches above.
    return true;
  }
}
