/*
 * Adds per-URL user-agent selection and post-load hooks on top of the shared MxWebClientViewClient
 * behavior, reporting load completion back to the MxWebClientViewV8 it was built with.
 */
package com.mx.garralia.multiplesdk;

import android.webkit.WebView;

import com.mx.garralia.SpecialUaManager;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.preferences.UserAgentManager;
import com.mx.cyvonor.JsInterface;

final class MxV8WebViewClient extends MxWebClientViewClient {
   private MxWebClientViewV8 v8WebClientView;

   MxV8WebViewClient(MxWebClientViewV8 clientView) {
      super(clientView);
      this.v8WebClientView = clientView;
   }

   @Override
   public final boolean shouldOverrideUrlLoading(WebView view, String url) {
      // With speed mode on, the base agent stays null and SpecialUaManager alone picks the agent;
      // otherwise UserAgentManager's agent for the URL is the starting point.
      String userAgent = null;
      if(!this.v8WebClientView.speedModeEnabled) {
         UserAgentManager userAgentManager = UserAgentManager.getInstance();
         userAgent = userAgentManager.getUserAgent(url);
      }

      SpecialUaManager specialUaManager = SpecialUaManager.getInstance();
      String effectiveUserAgent = specialUaManager.getUserAgent(url, userAgent);
      SpecialUaManager.getInstance();
      // The agent is set on the view before the superclass decides whether the tab listener takes
      // over the load.
      SpecialUaManager.setWebViewUa(view, effectiveUserAgent);
      return super.shouldOverrideUrlLoading(view, url);
   }

   @Override
   public final void onPageFinished(WebView view, String url) {
      // The superclass runs first, setting progress to 100 and injecting read-mode scripts, before
      // the next-page script and the load-finished notice.
      super.onPageFinished(view, url);
      StringBuilder message = (new StringBuilder()).append("onPageFinished: MxFroyoWebClientView.this :").append(url);
      boolean nextPage = BrowserPreferences.getInstance().nextPageEnabled;
      if(nextPage) {
         JsInterface jsInterface = JsInterface.getInstance();
         jsInterface.runJsCodeWithName(view, "nextpage");
      }

      this.v8WebClientView.notifyLoadFinish();
   }
}
