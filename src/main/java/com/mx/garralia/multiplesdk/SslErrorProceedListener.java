/*
 * Button that clears the SSL error state saved on the web client view and replays the error
 * through its mWebViewClient.onReceivedSslError with the stored WebView, handler and error.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

final class SslErrorProceedListener implements DialogInterface.OnClickListener {
    private MxWebClientView webClientView;
    private WebView webView;
    private SslError sslError;
    private SslErrorHandler sslErrorHandler;

    SslErrorProceedListener(MxWebClientView webClientView2, WebView webView2, SslErrorHandler sslErrorHandler2, SslError sslError2) {
        this.webClientView = webClientView2;
        this.webView = webView2;
        this.sslErrorHandler = sslErrorHandler2;
        this.sslError = sslError2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The four fields are reset before the call, so anything onReceivedSslError stores in them
        // during the replay is not wiped afterwards.
        this.webClientView.mSSLCertificateOnErrorDialog = null;
        this.webClientView.mSSLCertificateOnErrorView = null;
        this.webClientView.mSSLCertificateOnErrorHandler = null;
        this.webClientView.mSSLCertificateOnErrorError = null;
        this.webClientView.mWebViewClient.onReceivedSslError(this.webView, this.sslErrorHandler, this.sslError);
    }
}
