/*
 * Relays WebView chrome events for one MxWebClientView to its tab listener: loading progress,
 * titles, icons, and opening or closing windows. Progress and title events update fields on the
 * view that the page client also writes, and each title arrival injects display scripts chosen
 * from BrowserPreferences.
 */
package com.mx.garralia.multiplesdk;

import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.mx.garralia.TabEventListener2;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.MxActivity;
import com.mx.cyvonor.JsInterface;

class MxWebChromeClient extends WebChromeClient {
   final MxWebClientView webClientView;

   MxWebChromeClient(MxWebClientView webClientView) {
      this.webClientView = webClientView;
   }

   @Override
   public void onProgressChanged(WebView view, int progress) {
      StringBuilder message = (new StringBuilder()).append("progress changed ").append(progress);
      MxWebClientView clientView = this.webClientView;
      // Progress is stored on the view before the listener is told, together with whether the view
      // is in the background.
      clientView.mLoadingProgress = progress;
      boolean active = this.webClientView.isActive();
      boolean inactive = active ^ true;
      // Above 70 the view is invalidated to force a redraw; a progress of 70 does not trigger it,
      // 71 does.
      if(progress > 70) {
         view.invalidate();
      }

      TabEventListener2 listener = this.webClientView.getClientViewListener();
      listener.setTabState(progress, inactive);
   }

   @Override
   public void onReceivedTitle(WebView view, String title) {
      MxWebClientView clientView = this.webClientView;
      // Once a title arrives, mHashLoad lets shouldOverrideUrlLoading in the page client pass
      // links to the listener.
      clientView.mHashLoad = true;
      boolean active = this.webClientView.isActive();
      TabEventListener2 listener = this.webClientView.getClientViewListener();
      MxWebClientView current = this.webClientView;
      listener.onReceivedTitle(current, title);
      if(BrowserPreferences.getInstance().nightModeEnabled) {
         JsInterface jsInterface = JsInterface.getInstance();
         jsInterface.runJsCodeWithName(view, "nightmode");
      }

      String underlineMode = BrowserPreferences.getInstance().underlineMode;
      // Only the exact values display and hide inject a script; any other value, null included,
      // injects nothing.
      if("display".equals(underlineMode)) {
         JsInterface jsInterface = JsInterface.getInstance();
         jsInterface.runJsCodeWithName(view, "showunderline");
      } else if("hide".equals(underlineMode)) {
         JsInterface jsInterface = JsInterface.getInstance();
         jsInterface.runJsCodeWithName(view, "hiderunderline");
      }
   }

   @Override
   public void onReceivedIcon(WebView view, Bitmap icon) {
      boolean active = this.webClientView.isActive();
      TabEventListener2 listener = this.webClientView.getClientViewListener();
      MxWebClientView current = this.webClientView;
      listener.onReceivedIcon(current, icon);
   }

   @Override
   public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
      boolean created = false;
      // Only a non-dialog window requested by a user gesture opens a new view; otherwise false is
      // returned and the WebView creates no window.
      if(!isDialog) {
         if(isUserGesture) {
            MxActivity activity = this.webClientView.getActivity();
            TabEventListener2 listener = this.webClientView.getClientViewListener();
            MxWebClientView newView = new MxWebClientView(activity, listener);
            this.webClientView.getClientViewListener().onWindowCreated(newView);
            this.webClientView.getActivity().getViewManager().addView(newView);
            // The new view's WebView must be placed in the transport before the message is sent
            // back, since sending it hands that WebView to the opening page.
            WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
            WebView webView = newView.getWebView();
            transport.setWebView(webView);
            resultMsg.sendToTarget();
            created = true;
         }
      }

      return created;
   }

   @Override
   public void onCloseWindow(WebView view) {
      super.onCloseWindow(view);
      // Closing is delegated to the activity through a fixed command code.
      this.webClientView.getActivity().handleDefaultCommand(32797, null);
   }
}
