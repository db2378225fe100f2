/*
 * Button that rejects the page's SSL error: it calls cancel on the stored SslErrorHandler, so the
 * WebView does not go on loading the content that raised the error.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

final class SslCancelClickListener implements DialogInterface.OnClickListener {
    private MxWebClientViewClient callbacks;
    private SslErrorHandler sslErrorHandler;

    SslCancelClickListener(final MxWebClientViewClient callbacks, final SslErrorHandler sslErrorHandler) {
        this.callbacks = callbacks;
        this.sslErrorHandler = sslErrorHandler;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        this.sslErrorHandler.cancel();
    }
}
