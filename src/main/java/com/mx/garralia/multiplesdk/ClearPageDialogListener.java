package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

/**
 * Sends the pending continue message once the user confirms.
 */
final class ClearPageDialogListener implements DialogInterface.OnClickListener {
    private WebClientCallbacks callbacks;

    ClearPageDialogListener(final WebClientCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        // With no pending message, the helper calls are skipped too.
        if (this.callbacks.continueMessage != null) {
            this.callbacks.continueMessage.sendToTarget();
            // These two helper calls follow every message send; their order is kept the same in
            // the dialog listeners.
            WebClientCallbacks.access$1600(this.callbacks);
            WebClientCallbacks.access$1700(this.callbacks);
        }
    }
}
