/*
 * Starts a download of the stored URL when the dialog's confirm button is pressed, passing along
 * the text currently in the edit field.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.widget.EditText;

import com.mx.garralia.download.DownloadManager;

final class DownloadConfirmListener implements DialogInterface.OnClickListener {
    private String url;
    private EditText urlEditText;
    private MxWebClientView webClientView;

    DownloadConfirmListener(final MxWebClientView clientView, final String url, final EditText urlEditText) {
        this.webClientView = clientView;
        this.url = url;
        this.urlEditText = urlEditText;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        // The field is read at click time, so whatever was typed into it before confirming is what
        // gets passed.
        DownloadManager.startDownload(this.webClientView.getActivity(), this.url, null, this.url, null, -1L, false, false, this.urlEditText.getText().toString());
    }
}
