/*
 * Handles the user dismissing the HTTP authentication dialog: it cancels the pending auth request
 * and clears the view's three auth-dialog fields, so the view keeps no stale dialog, handler or
 * title.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

final class HttpAuthCancelListener implements DialogInterface.OnCancelListener {
   private HttpAuthHandler authHandler;
   private MxWebClientView webClientView;


   HttpAuthCancelListener(MxWebClientView webClientView, HttpAuthHandler authHandler) {
      this.webClientView = webClientView;
      this.authHandler = authHandler;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.authHandler.cancel();
      this.webClientView.mHttpAuthDialog = null;
      this.webClientView.mHttpAuthHandler = null;
      this.webClientView.mHttpAuthDialogTitle = null;
   }
}
