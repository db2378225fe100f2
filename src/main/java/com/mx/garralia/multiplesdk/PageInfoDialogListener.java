/*
 * Handles a dialog button by clearing the view's SSL-certificate error dialog field and then
 * showing the page info, passing true.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class PageInfoDialogListener implements DialogInterface.OnClickListener {
   private MxWebClientView webClientView;


   PageInfoDialogListener(MxWebClientView webClientView) {
      this.webClientView = webClientView;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.webClientView.mSSLCertificateOnErrorDialog = null;
      this.webClientView.showPageInfo(true);
   }
}
