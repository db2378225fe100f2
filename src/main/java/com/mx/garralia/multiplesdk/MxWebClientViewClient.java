/*
 * Handles page-level WebView events for one MxWebClientView, forwarding navigation, load start,
 * load finish and history updates to the tab listener. It keeps the view's mLoadingProgress and
 * mHashLoad fields current, injects feedback and read-mode scripts after each load, and answers
 * HTTP auth, SSL and form-resubmission prompts. A view that is not active never shows a prompt:
 * auth and SSL requests are cancelled and resubmission is declined. Dialog buttons are served by
 * separate listener classes that receive this client and the pending handler.
 */
package com.mx.garralia.multiplesdk;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.TabEventListener2;
import com.mx.garralia.util.FileCopier;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.readmode.ReadModeDetectJsObj;
import com.mx.cyvonor.JsInjection;
import com.mx.cyvonor.JsInterface;

import java.net.MalformedURLException;
import java.net.URL;

class MxWebClientViewClient extends WebViewClient {
   /**
    * Messages of the one resubmission prompt being shown; while dontResendMessage is non-null, any
    * later prompt is declined at once.
    */
   Message dontResendMessage;
   Message resendMessage;
   final MxWebClientView webClientView;

   MxWebClientViewClient(MxWebClientView webClientView) {
      this.webClientView = webClientView;
   }

   @Override
   public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // about: URLs are never taken over, and other URLs only after mHashLoad has been set by a
      // title or a finished load, so loads before that point stay in the WebView.
      boolean isAbout = url.startsWith("about:");
      boolean handled = false;
      if(!isAbout) {
         MxWebClientView clientView = this.webClientView;
         if(clientView.mHashLoad) {
            boolean isExcluded = url.startsWith("http://fun.example");
            if(!isExcluded) {
               TabEventListener2 listener = this.webClientView.getClientViewListener();
               MxWebClientView current = this.webClientView;
               handled = listener.shouldOverrideUrlLoading(current, url);
            }
         }
      }

      return handled;
   }

   @Override
   public void onPageStarted(WebView view, String url, Bitmap favicon) {
      MxWebClientView clientView = this.webClientView;
      // Progress restarts at 0 for each new page; the listener gets the favicon keyed by the URL
      // revertSourceUrl returns, plus whether this view is in the background.
      clientView.mLoadingProgress = 0;
      boolean active = this.webClientView.isActive();
      boolean inactive = active ^ true;
      StringBuilder message = (new StringBuilder()).append("page load start current view:");
      String viewDescription = this.webClientView.toString();
      message.append(viewDescription);
      String sourceUrl = this.webClientView.revertSourceUrl(url);
      TabEventListener2 listener = this.webClientView.getClientViewListener();
      listener.onTabIcon(sourceUrl, favicon, inactive);
   }

   @Override
   public void onPageFinished(WebView view, String url) {
      MxWebClientView clientView = this.webClientView;
      // mHashLoad is set here as well as in the chrome client's title callback, so either event
      // enables listener handling of later links.
      clientView.mLoadingProgress = 100;
      clientView.mHashLoad = true;
      StringBuilder message = (new StringBuilder()).append("=======page finish===: ");
      WebBackForwardList history = view.copyBackForwardList();
      int historySize = history.getSize();
      message.append(historySize).append(" WebView");
      String webViewDescription = this.webClientView.mWv.toString();
      message.append(webViewDescription);
      boolean active = this.webClientView.isActive();
      boolean inactive = active ^ true;
      // The feedback URL from AppConfig is matched as a prefix, so its subpages also get the
      // feedback script, which is run by loading it as a URL into the same view.
      String feedbackUrl = AppConfig.feedbackUrl;
      boolean isFeedbackPage = url.startsWith(feedbackUrl);
      if(isFeedbackPage) {
         String feedbackJs = JsInjection.getInstance(this.webClientView.getActivity()).getJs4FeedBackPage();
         view.loadUrl(feedbackJs);
      }

      this.webClientView.revertSourceUrl(url);
      TabEventListener2 listener = this.webClientView.getClientViewListener();
      // setBusy is passed whether this view is in the background.
      listener.setBusy(inactive);
      JsInterface jsInterface = JsInterface.getInstance();
      // The read-detect script object reports to this view, and is registered before the detect
      // script below is run.
      ReadModeDetectJsObj readDetect = (ReadModeDetectJsObj)jsInterface.getJsObject("readdetect");
      MxWebClientView current = this.webClientView;
      readDetect.setReadModeDetectListener(current);

      try {
         URL pageUrl = new URL(url);
         String host = pageUrl.getHost();
         // Mobile hosts get the mobile read-mode scripts on every API level; both branches run in
         // the same order: readutils, then the layout script, then readdetect.
         boolean isMobileHost = FileCopier.isMobileHost(host);
         if(isMobileHost) {
            JsInterface utilsInterface = JsInterface.getInstance();
            utilsInterface.runJsCodeWithName(view, "readutils");
            JsInterface mobileInterface = JsInterface.getInstance();
            mobileInterface.runJsCodeWithName(view, "readmobile");
            JsInterface detectInterface = JsInterface.getInstance();
            detectInterface.runJsCodeWithName(view, "readdetect");
         } else {
            // Other hosts get the desktop scripts only above 13; for example on API 13 a desktop
            // page gets no read-mode scripts, while a mobile page on the same device still gets
            // all three.
            if(AppConfig.sdkVersion > 13) {
               JsInterface utilsInterface = JsInterface.getInstance();
               utilsInterface.runJsCodeWithName(view, "readutils");
               JsInterface pcInterface = JsInterface.getInstance();
               pcInterface.runJsCodeWithName(view, "readpc");
               JsInterface detectInterface = JsInterface.getInstance();
               detectInterface.runJsCodeWithName(view, "readdetect");
            }
         }
      } catch (MalformedURLException e) {
         e.printStackTrace();
      }
   }

   @Override
   public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
      // Every history update is reported to the listener as onTabAdded with this view.
      this.webClientView.revertSourceUrl(url);
      TabEventListener2 listener = this.webClientView.getClientViewListener();
      MxWebClientView current = this.webClientView;
      listener.onTabAdded(current);
   }

   @Override
   public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
      String password = null;
      String username = null;
      // Saved credentials are used only when the handler allows it, a view is present and the
      // WebView returns exactly a two-element array; both entries must be non-null to proceed
      // without asking.
      if(handler.useHttpAuthUsernamePassword()) {
         if(view != null) {
            String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
            if(credentials != null) {
               if(credentials.length == 2) {
                  username = credentials[0];
                  password = credentials[1];
               }
            }
         }
      }

      if(username != null && password != null) {
         handler.proceed(username, password);
      } else {
         // Without usable saved credentials, only the active view asks the user; a background view
         // cancels so the request is not left waiting.
         boolean active = this.webClientView.isActive();
         if(active) {
            this.webClientView.showHttpAuthentication(handler, host, realm, null, null, null, 0);
         } else {
            handler.cancel();
         }
      }
   }

   @Override
   public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      // A background view cancels the SSL error outright; with SSL warnings switched off in
      // BrowserPreferences, the error is accepted without a prompt.
      boolean active = this.webClientView.isActive();
      if(!active) {
         handler.cancel();
      } else {
         BrowserPreferences preferences = BrowserPreferences.getInstance();
         boolean hasError;
         if(!preferences.isSslWarningEnabled()) {
            handler.proceed();
         } else {
            Context context = this.webClientView.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            int warningsLayout = R.layout.ssl_warnings;
            View warningsView = inflater.inflate(warningsLayout, null);
            // One warning row is added to the placeholder per flagged error, in the order
            // untrusted, mismatch, expired, not yet valid; for example an error carrying both the
            // untrusted and expired flags gives two rows.
            int placeholderId = R.id.placeholder;
            LinearLayout placeholder = (LinearLayout)warningsView.findViewById(placeholderId);
            // 3: untrusted, 2: host mismatch, 1: expired, 0: not yet valid
            hasError = error.hasError(3);
            if(hasError) {
               int warningLayout = R.layout.ssl_warning;
               LinearLayout warning = (LinearLayout)inflater.inflate(warningLayout, null);
               TextView warningText = (TextView)warning.findViewById(R.id.warning);
               int messageId = R.string.ssl_untrusted;
               warningText.setText(messageId);
               placeholder.addView(warning);
            }

            hasError = error.hasError(2);
            if(hasError) {
               int warningLayout = R.layout.ssl_warning;
               LinearLayout warning = (LinearLayout)inflater.inflate(warningLayout, null);
               TextView warningText = (TextView)warning.findViewById(R.id.warning);
               int messageId = R.string.ssl_mismatch;
               warningText.setText(messageId);
               placeholder.addView(warning);
            }

            hasError = error.hasError(1);
            if(hasError) {
               int warningLayout = R.layout.ssl_warning;
               LinearLayout warning = (LinearLayout)inflater.inflate(warningLayout, null);
               TextView warningText = (TextView)warning.findViewById(R.id.warning);
               int messageId = R.string.ssl_expired;
               warningText.setText(messageId);
               placeholder.addView(warning);
            }

            hasError = error.hasError(0);
            if(hasError) {
               int warningLayout = R.layout.ssl_warning;
               LinearLayout warning = (LinearLayout)inflater.inflate(warningLayout, null);
               TextView warningText = (TextView)warning.findViewById(R.id.warning);
               int messageId = R.string.ssl_not_yet_valid;
               warningText.setText(messageId);
               placeholder.addView(warning);
            }

            // Each button listener and the cancel listener receive the same handler; the
            // certificate button also receives the view and the error.
            AlertDialog.Builder builder = new AlertDialog.Builder(this.webClientView.getContext());
            int titleId = R.string.security_warning;
            builder.setTitle(titleId);
            int iconId = android.R.drawable.ic_dialog_alert;
            builder.setIcon(iconId);
            builder.setView(warningsView);
            int continueLabel = R.string.ssl_continue;
            SslProceedListener proceedListener = new SslProceedListener(this, handler);
            builder.setPositiveButton(continueLabel, proceedListener);
            int certificateLabel = R.string.view_certificate;
            SslCertificateClickListener certificateListener = new SslCertificateClickListener(this, view, handler, error);
            builder.setNeutralButton(certificateLabel, certificateListener);
            int cancelLabel = R.string.cancel;
            SslCancelClickListener cancelClickListener = new SslCancelClickListener(this, handler);
            builder.setNegativeButton(cancelLabel, cancelClickListener);
            SslCancelOnCancelListener cancelListener = new SslCancelOnCancelListener(this, handler);
            builder.setOnCancelListener(cancelListener).show();
         }
      }
   }

   @Override
   public void onFormResubmission(WebView view, Message dontResend, Message resend) {
      // A background view declines resubmission at once by sending its dontResend message.
      boolean active = this.webClientView.isActive();
      if(!active) {
         dontResend.sendToTarget();
      } else {
         if(this.dontResendMessage != null) {
            dontResend.sendToTarget();
         } else {
            // Both messages are held in fields so the dialog listeners, which receive this client,
            // can reach them.
            this.dontResendMessage = dontResend;
            this.resendMessage = resend;
            AlertDialog.Builder builder = new AlertDialog.Builder(this.webClientView.getContext());
            int titleId = R.string.browserFormResubmitLabel;
            AlertDialog.Builder titledBuilder = builder.setTitle(titleId);
            int messageId = R.string.browserFormResubmitMessage;
            AlertDialog.Builder messageBuilder = titledBuilder.setMessage(messageId);
            int okLabel = R.string.ok;
            ClearPageDialogListener okListener = new ClearPageDialogListener(this);
            AlertDialog.Builder positiveBuilder = messageBuilder.setPositiveButton(okLabel, okListener);
            int cancelLabel = R.string.cancel;
            DialogPositiveListener cancelClickListener = new DialogPositiveListener(this);
            AlertDialog.Builder negativeBuilder = positiveBuilder.setNegativeButton(cancelLabel, cancelClickListener);
            DialogCancelListener cancelListener = new DialogCancelListener(this);
            negativeBuilder.setOnCancelListener(cancelListener).show();
         }
      }
   }

   @Override
   public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      StringBuilder message = (new StringBuilder()).append("onReceivedError(); \nview = ").append(view.toString()).append("\nerrorCode = ").append(errorCode).append("\ndescription = ").append(description).append("\nfailingUrl = ").append(failingUrl);
   }
}
