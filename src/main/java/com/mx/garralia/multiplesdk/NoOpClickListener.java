/*
 * Dialog button listener whose onClick is empty, so pressing the button triggers nothing beyond
 * the dialog's own handling.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    private MxWebClientView webClientView;

    NoOpClickListener(final MxWebClientView clientView) {
        this.webClientView = clientView;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
    }
}
