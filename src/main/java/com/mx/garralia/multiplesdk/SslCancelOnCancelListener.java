/*
 * Cancelling the dialog, for example with the back key, also calls cancel on the stored
 * SslErrorHandler, so dismissing the prompt this way counts as refusing the content.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

final class SslCancelOnCancelListener implements DialogInterface.OnCancelListener {
    private MxWebClientViewClient callbacks;
    private SslErrorHandler sslErrorHandler;

    SslCancelOnCancelListener(final MxWebClientViewClient callbacks, final SslErrorHandler sslErrorHandler) {
        this.callbacks = callbacks;
        this.sslErrorHandler = sslErrorHandler;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.sslErrorHandler.cancel();
    }
}
