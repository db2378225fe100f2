/*
 * Handles the positive button of the HTTP authentication dialog by reading the typed username and
 * password, answering the pending auth request with them and then clearing the view's dialog,
 * handler and title fields. Host and realm are captured at construction, so the credentials are
 * stored against the challenge that opened the dialog.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.EditText;

final class HttpAuthPositiveListener implements DialogInterface.OnClickListener {
   private HttpAuthHandler authHandler;
   private String host;
   private String realm;
   private EditText passwordEdit;
   private EditText usernameEdit;
   private MxWebClientView webClientView;


   HttpAuthPositiveListener(MxWebClientView webClientView, EditText usernameEdit, EditText passwordEdit, String host, String realm, HttpAuthHandler authHandler) {
      this.webClientView = webClientView;
      this.usernameEdit = usernameEdit;
      this.passwordEdit = passwordEdit;
      this.host = host;
      this.realm = realm;
      this.authHandler = authHandler;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      String username = this.usernameEdit.getText().toString();
      String password = this.passwordEdit.getText().toString();
      // Credentials are saved in the WebView only when one exists, empty strings included; the
      // auth request itself is answered either way.
      if(this.webClientView.mWv != null) {
         WebView webView = this.webClientView.mWv;
         String authHost = this.host;
         String authRealm = this.realm;
         webView.setHttpAuthUsernamePassword(authHost, authRealm, username, password);
      }

      HttpAuthHandler handler = this.authHandler;
      handler.proceed(username, password);
      this.webClientView.mHttpAuthDialog = null;
      this.webClientView.mHttpAuthHandler = null;
      this.webClientView.mHttpAuthDialogTitle = null;
   }
}
