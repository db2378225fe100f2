/*
 * A web client view that adds full-screen custom view handling, file upload results and a
 * speed-mode choice for downloads on top of MxWebClientView. It installs MxV8WebViewClient and
 * MxFroyoWebChromeClient. The chrome client stores the custom view and file chooser callbacks in
 * this class, which later completes them.
 */
package com.mx.garralia.multiplesdk;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.mx.garralia.TabEventListener2;
import com.mx.garralia.download.DownloadManager;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.MxActivity;

public class MxWebClientViewV8 extends MxWebClientView {
   WebChromeClient.CustomViewCallback customViewCallback;
   ValueCallback fileChooserCallback;
   /**
    * Copied from the shared MultiSdkSettings in the constructor and not updated afterwards.
    */
   boolean speedModeEnabled = true;

   public MxWebClientViewV8(MxActivity activity, TabEventListener2 listener) {
      super(activity, listener);
      NextPageHandler nextPageHandler = new NextPageHandler(this);
      this.speedModeEnabled = ((MultiSdkSettings)BrowserPreferences.getInstance().getMultiSdkSettings()).speedModeEnabled;
   }

   @Override
   protected void downloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
      // With speed mode off, the download goes straight to DownloadManager; otherwise the
      // superclass handles it.
      if(!this.speedModeEnabled) {
         MxActivity activity = this.getActivity();
         DownloadManager.startDownload(activity, url, userAgent, contentDisposition, mimeType, contentLength, null);
      } else {
         super.downloadStart(url, userAgent, contentDisposition, mimeType, contentLength);
      }
   }

   @Override
   public void onClientViewResult(Intent intent, int requestCode, int resultCode) {
      // A null intent or a result other than OK delivers null, which tells the callback that no
      // file was chosen.
      Uri result = null;
      if(intent != null) {
         // -1 is Activity.RESULT_OK
         if(resultCode == -1) {
            result = intent.getData();
         }
      }

      if(this.fileChooserCallback != null) {
         this.fileChooserCallback.onReceiveValue(result);
      }

      // Cleared after every result so that a later result cannot reach an old upload request.
      this.fileChooserCallback = null;
   }

   @Override
   public void onPause() {
      super.onPause();
      // Pausing closes a custom view that is showing, which also restores the web view.
      if(this.mCustomLayout != null) {
         this.hideCustomView();
      }

   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled;
      // the back key (4) closes a custom view that is showing
      if(keyCode == 4 && this.mCustomLayout != null) {
         this.hideCustomView();
         handled = true;
      } else {
         handled = super.onKeyDown(keyCode, event);
      }

      return handled;
   }

   /**
    * Shows the web view first, then detaches and drops the custom layout, then notifies the stored
    * callback. Exceptions from the callback are only printed. The callback is not cleared, so it
    * is notified again on any later call.
    */
   final void hideCustomView() {
      this.mWv.setVisibility(View.VISIBLE);
      if(this.mCustomLayout != null) {
         this.getActivity().getMainFrame().removeView(this.mCustomLayout);
      }

      this.mCustomLayout = null;
      if(this.customViewCallback != null) {
         try {
            this.customViewCallback.onCustomViewHidden();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   @Override
   protected void createWebViewClientIml() {
      MxV8WebViewClient webViewClient = new MxV8WebViewClient(this);
      this.mWebViewClient = webViewClient;
   }

   @Override
   protected void createWebChromeClientIml() {
      MxFroyoWebChromeClient chromeClient = new MxFroyoWebChromeClient(this);
      this.mChromeClient = chromeClient;
   }
}
