/*
 * Acts on a choice from a two-item dialog offered for a downloadable URL: item 0 hands the URL to
 * the download manager, and item 1 asks another app to open it. All request details are captured
 * at construction and reused unchanged on click.
 */
package com.mx.garralia.multiplesdk;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.mx.garralia.download.DownloadManager;

final class DownloadChoiceListener implements DialogInterface.OnClickListener {
    private String contentDisposition;
    private long contentLength;
    private String mimeType;
    /**
     * Type used only for the view intent; the download path uses mimeType instead.
     */
    private String mimeTypeForIntent;
    private String url;
    private String userAgent;
    private MxWebClientView webClientView;

    DownloadChoiceListener(final MxWebClientView clientView, final String url, final String userAgent, final String contentDisposition, final String mimeType, final long contentLength, final String mimeTypeForIntent) {
        this.webClientView = clientView;
        this.url = url;
        this.userAgent = userAgent;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;
        this.contentLength = contentLength;
        this.mimeTypeForIntent = mimeTypeForIntent;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        // n is the index of the chosen item; any index other than 0 or 1 does nothing.
        switch (n) {
            case 0:
                DownloadManager.startDownload(this.webClientView.getActivity(), this.url, this.userAgent, this.contentDisposition, this.mimeType, this.contentLength);
                return;
            case 1:
                try {
                    final Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(Uri.parse(this.url), this.mimeTypeForIntent);
                    this.webClientView.getActivity().startActivity(intent);
                    return;
                } catch (ActivityNotFoundException ex) {
                    ex.getMessage();
                    ex.fillInStackTrace();
                    return;
                }
        }
    }
}
