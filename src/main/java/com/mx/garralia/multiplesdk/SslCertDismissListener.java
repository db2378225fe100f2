/*
 * Button on the certificate dialog: clears the view's stored dialog reference, then calls
 * showPageInfo with false.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class SslCertDismissListener implements DialogInterface.OnClickListener {
    private MxWebClientView webClientView;

    SslCertDismissListener(MxWebClientView webClientView2) {
        this.webClientView = webClientView2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.webClientView.mSSLCertificateDialog = null;
        this.webClientView.showPageInfo(false);
    }
}
