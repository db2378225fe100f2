/*
 * Button that accepts the SSL error: it calls proceed on the stored SslErrorHandler, letting the
 * WebView continue loading despite the error.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

final class SslProceedListener implements DialogInterface.OnClickListener {
    private MxWebClientViewClient callbacks;
    private SslErrorHandler sslErrorHandler;

    SslProceedListener(final MxWebClientViewClient callbacks, final SslErrorHandler sslErrorHandler) {
        this.callbacks = callbacks;
        this.sslErrorHandler = sslErrorHandler;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        this.sslErrorHandler.proceed();
    }
}
