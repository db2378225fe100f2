/*
 * On cancelling the page info dialog, forgets the dialog reference and, when built with the flag
 * set, reopens the SSL error certificate view with the view, handler and error saved on the web
 * client view.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class PageInfoCancelListener implements DialogInterface.OnCancelListener {
    private boolean showPageInfo;
    private MxWebClientView webClientView;

    PageInfoCancelListener(MxWebClientView webClientView2, boolean showPageInfo2) {
        this.webClientView = webClientView2;
        this.showPageInfo = showPageInfo2;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.webClientView.mPageInfoDialog = null;
        if (this.showPageInfo) {
            this.webClientView.showSSLCertificateOnError(this.webClientView.mSSLCertificateOnErrorView, this.webClientView.mSSLCertificateOnErrorHandler, this.webClientView.mSSLCertificateOnErrorError);
        }
    }
}
