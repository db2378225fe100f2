package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

/**
 * On confirm it sends the cancel message, not a continue message.
 */
final class DialogPositiveListener implements DialogInterface.OnClickListener {
    private WebClientCallbacks callbacks;

    DialogPositiveListener(final WebClientCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        // Does nothing when no cancel message is pending.
        if (this.callbacks.cancelMessage != null) {
            this.callbacks.cancelMessage.sendToTarget();
            WebClientCallbacks.access$1600(this.callbacks);
            WebClientCallbacks.access$1700(this.callbacks);
        }
    }
}
