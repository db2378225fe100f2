/*
 * When the certificate dialog is cancelled, drops the view's reference to it and then calls
 * showPageInfo with false.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class SslCertDialogCancelListener implements DialogInterface.OnCancelListener {
    private MxWebClientView webClientView;

    SslCertDialogCancelListener(MxWebClientView webClientView2) {
        this.webClientView = webClientView2;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.webClientView.mSSLCertificateDialog = null;
        this.webClientView.showPageInfo(false);
    }
}
