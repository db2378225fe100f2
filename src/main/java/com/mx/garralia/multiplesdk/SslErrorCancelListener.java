/*
 * Runs when the SSL error dialog is cancelled. It cancels the pending SSL error handler, if any,
 * so the load does not go on, and clears all four SSL error fields on the view so the next error
 * starts from an empty state.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class SslErrorCancelListener implements DialogInterface.OnCancelListener {
   private MxWebClientView webClientView;


   SslErrorCancelListener(MxWebClientView webClientView) {
      this.webClientView = webClientView;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if (this.webClientView.mSSLCertificateOnErrorHandler != null) {
         this.webClientView.mSSLCertificateOnErrorHandler.cancel();
      }
      this.webClientView.mSSLCertificateOnErrorDialog = null;
      this.webClientView.mSSLCertificateOnErrorView = null;
      this.webClientView.mSSLCertificateOnErrorHandler = null;
      this.webClientView.mSSLCertificateOnErrorError = null;
   }
}
