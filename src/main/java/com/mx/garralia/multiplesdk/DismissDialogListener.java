/*
 * Button listener that closes the dialog it belongs to; it takes no other action and ignores which
 * button was pressed.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    private MxWebClientView webClientView;

    DismissDialogListener(final MxWebClientView clientView) {
        this.webClientView = clientView;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        dialogInterface.dismiss();
    }
}
