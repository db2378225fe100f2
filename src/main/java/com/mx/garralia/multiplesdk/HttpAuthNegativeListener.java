/*
 * Handles the dialog's negative button the same way as a cancel: the pending HTTP auth request is
 * cancelled and the view's dialog, handler and title fields are reset to null for the next
 * request.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

final class HttpAuthNegativeListener implements DialogInterface.OnClickListener {
   private HttpAuthHandler authHandler;
   private MxWebClientView webClientView;


   HttpAuthNegativeListener(MxWebClientView webClientView, HttpAuthHandler authHandler) {
      this.webClientView = webClientView;
      this.authHandler = authHandler;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      HttpAuthHandler handler = this.authHandler;
      handler.cancel();
      this.webClientView.mHttpAuthDialog = null;
      this.webClientView.mHttpAuthHandler = null;
      this.webClientView.mHttpAuthDialogTitle = null;
   }
}
