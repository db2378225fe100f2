/*
 * Page info button that leads to certificate details: it clears the stored dialog reference, then
 * shows the saved SSL error certificate when the flag is set, or else the certificate of the
 * loaded page.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class PageInfoSslListener implements DialogInterface.OnClickListener {
    private boolean showPageInfo;
    private MxWebClientView webClientView;

    PageInfoSslListener(MxWebClientView webClientView2, boolean showPageInfo2) {
        this.webClientView = webClientView2;
        this.showPageInfo = showPageInfo2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.webClientView.mPageInfoDialog = null;
        if (this.showPageInfo) {
            this.webClientView.showSSLCertificateOnError(this.webClientView.mSSLCertificateOnErrorView, this.webClientView.mSSLCertificateOnErrorHandler, this.webClientView.mSSLCertificateOnErrorError);
        } else if (this.webClientView.mWv.getCertificate() != null) {
            // Reached only when the web view reports a certificate; otherwise the click just
            // clears the dialog reference.
            this.webClientView.showSSLCertificate();
        }
    }
}
