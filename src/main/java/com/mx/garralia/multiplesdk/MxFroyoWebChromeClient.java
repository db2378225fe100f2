/*
 * Handles the chrome callbacks of one MxWebClientViewV8: storage quota requests, geolocation
 * prompts, full-screen custom views, video placeholders, new windows and file uploads. Quota
 * requests go to the AppCacheManager held by the shared MultiSdkSettings, so applyContext must
 * have run on those settings first or getAppCacheManager returns null. Custom views and the file
 * chooser store their callbacks in fields of the owning view, which later hides the view or
 * delivers the chosen file. New windows are built as further MxWebClientViewV8 instances and
 * handed back to WebKit through the message's transport.
 */
package com.mx.garralia.multiplesdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.mx.garralia.AppCacheManager;
import com.mx.garralia.TabEventListener2;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.MxActivity;

class MxFroyoWebChromeClient extends MxWebChromeClient {
   /**
    * The owning view; customViewCallback, mCustomLayout and fileChooserCallback are written here
    * and read back by that view.
    */
   final MxWebClientViewV8 clientView;

   MxFroyoWebChromeClient(MxWebClientViewV8 clientView) {
      super(clientView);
      this.clientView = clientView;
   }

   @Override
   public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
      StringBuilder message = (new StringBuilder()).append("onExceededDatabaseQuota database: ").append(databaseIdentifier);
      AppCacheManager cacheManager = ((MultiSdkSettings)BrowserPreferences.getInstance().getMultiSdkSettings()).getAppCacheManager();
      // The manager decides the new quota and reports it to WebKit through quotaUpdater.
      cacheManager.updateDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
   }

   @Override
   public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
      AppCacheManager cacheManager = ((MultiSdkSettings)BrowserPreferences.getInstance().getMultiSdkSettings()).getAppCacheManager();
      cacheManager.updateAppCacheQuota(requiredStorage, quota, quotaUpdater);
   }

   @Override
   public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
      new AlertDialog.Builder(this.clientView.getActivity())
         .setMessage(this.clientView.getContext().getString(R.string.geolocation_prompt, origin))
         .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               callback.invoke(origin, true, false);
            }
         })
         .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               callback.invoke(origin, false, false);
            }
         })
         .setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
               callback.invoke(origin, false, false);
            }
         })
         .show();
   }

   @Override
   public void onGeolocationPermissionsHidePrompt() {
   }

   @Override
   public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
      // Stored so that hideCustomView can tell WebKit when the view has been closed.
      this.clientView.customViewCallback = callback;
      // the custom view covers the main frame while the web view is hidden
      if(this.clientView.mCustomLayout == null) {
         MxWebClientViewV8 owner = this.clientView;
         Context context = this.clientView.getContext();
         TouchInterceptLayout customLayout = new TouchInterceptLayout(owner, context, view);
         owner.mCustomLayout = customLayout;
         this.clientView.mCustomLayout.setBackgroundColor(-16777216);
      }

      FrameLayout layout = this.clientView.mCustomLayout;
      layout.addView(view);
      FrameLayout mainFrame = this.clientView.getActivity().getMainFrame();
      FrameLayout customLayout = this.clientView.mCustomLayout;
      // -1 is MATCH_PARENT, so the layout fills the whole main frame.
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
      mainFrame.addView(customLayout, layoutParams);
      WebView webView = this.clientView.mWv;
      // Hiding the web view leaves the custom view as the only visible content; hideCustomView
      // makes the web view visible again.
      webView.setVisibility(View.GONE);
   }

   @Override
   public void onHideCustomView() {
      this.clientView.hideCustomView();
   }

   @Override
   public Bitmap getDefaultVideoPoster() {
      Resources resources = this.clientView.getActivity().getResources();
      return BitmapFactory.decodeResource(resources, R.drawable.list_down_start);
   }

   @Override
   public View getVideoLoadingProgressView() {
      Context context = this.clientView.getContext();
      LayoutInflater inflater = LayoutInflater.from(context);
      return inflater.inflate(R.layout.video_loading_progress, null);
   }

   @Override
   public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
      Log.i("MxFroyoWebClientView", "onCreateWindow is working");
      boolean created = false;
      // Only windows opened by a user gesture are created; for all others false is returned and no
      // view is built.
      if(isUserGesture) {
         this.createWindow(isDialog, resultMsg);
         created = true;
      }

      return created;
   }

   private void createWindow(boolean isDialog, Message resultMsg) {
      // WebKit supplies a WebViewTransport in the message; setting its web view and then sending
      // the message hands the new page to that view.
      WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
      MxActivity activity = this.clientView.getActivity();
      TabEventListener2 listener = this.clientView.getClientViewListener();
      MxWebClientViewV8 newView = new MxWebClientViewV8(activity, listener);
      // The listener is told about the new view before it is added to the activity's view manager.
      this.clientView.getClientViewListener().onWindowCreated(newView);
      this.clientView.getActivity().getViewManager().addView(newView);
      WebView webView = newView.getWebView();
      transport.setWebView(webView);
      resultMsg.sendToTarget();
   }

   public void openFileChooser(ValueCallback callback) {
      // Kept on the view so onClientViewResult can deliver the chosen file; a second call before
      // any result replaces the earlier callback.
      this.clientView.fileChooserCallback = callback;
      Intent intent = new Intent("android.intent.action.GET_CONTENT");
      intent.addCategory("android.intent.category.OPENABLE");
      intent.setType("*/*");
      MxActivity activity = this.clientView.getActivity();
      MxActivity titleSource = this.clientView.getActivity();
      int titleId = R.string.choose_upload;
      String title = titleSource.getString(titleId);
      Intent chooser = Intent.createChooser(intent, title);
      // 16 is the request code for this chooser; MxWebClientViewV8.onClientViewResult passes the
      // result to the stored callback.
      activity.startActivityForResult(chooser, 16);
   }

   public void openFileChooser(ValueCallback callback, String acceptType) {
      this.openFileChooser(callback);
   }
}
