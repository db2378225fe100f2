package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

/**
 * Backing out of the dialog sends the same cancel message as the positive button does.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
    private WebClientCallbacks callbacks;

    DialogCancelListener(final WebClientCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        // Follows the same steps as DialogPositiveListener so both ways out end in one state.
        if (this.callbacks.cancelMessage != null) {
            this.callbacks.cancelMessage.sendToTarget();
            WebClientCallbacks.access$1600(this.callbacks);
            WebClientCallbacks.access$1700(this.callbacks);
        }
    }
}
