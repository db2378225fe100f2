/*
 * Button on the SSL error prompt that opens the certificate view for that error, passing along the
 * WebView, handler and error captured when the prompt was built.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

final class SslCertificateClickListener implements DialogInterface.OnClickListener {
    private MxWebClientViewClient callbacks;
    private SslError sslError;
    private SslErrorHandler sslErrorHandler;
    private WebView webView;

    SslCertificateClickListener(final MxWebClientViewClient callbacks, final WebView webView, final SslErrorHandler sslErrorHandler, final SslError sslError) {
        this.callbacks = callbacks;
        this.webView = webView;
        this.sslErrorHandler = sslErrorHandler;
        this.sslError = sslError;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        // The handler is neither proceeded nor cancelled here; it is passed on to the certificate
        // view of the web client view.
        this.callbacks.webClientView.showSSLCertificateOnError(this.webView, this.sslErrorHandler, this.sslError);
    }
}
