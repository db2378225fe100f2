/*
 * A button press on the page info dialog clears the stored dialog reference; if the flag was set,
 * it goes back to the SSL error certificate view using the saved view, handler and error.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class PageInfoClickListener implements DialogInterface.OnClickListener {
    private boolean showPageInfo;
    private MxWebClientView webClientView;

    PageInfoClickListener(MxWebClientView webClientView2, boolean showPageInfo2) {
        this.webClientView = webClientView2;
        this.showPageInfo = showPageInfo2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.webClientView.mPageInfoDialog = null;
        if (this.showPageInfo) {
            this.webClientView.showSSLCertificateOnError(this.webClientView.mSSLCertificateOnErrorView, this.webClientView.mSSLCertificateOnErrorHandler, this.webClientView.mSSLCertificateOnErrorError);
        }
    }
}
