package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

/**
 * Sends the pending continue message once the user confirms.
 */
final class ClearPageDialogListener implements DialogInterface.OnClickListener {
    private MxWebClientViewClient callbacks;

    ClearPageDialogListener(final MxWebClientViewClient callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        // With no pending message, nothing is sent or cleared.
        if (this.callbacks.resendMessage != null) {
            this.callbacks.resendMessage.sendToTarget();
            // Both pending messages are cleared after every send, the same in all the dialog
            // listeners.
            this.callbacks.resendMessage = null;
            this.callbacks.dontResendMessage = null;
        }
    }
}
