/*
 * When the dialog is cancelled, sends the pending dont-resend message to its target and drops both
 * pending messages held by the callbacks.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    private MxWebClientViewClient callbacks;

    DialogCancelListener(final MxWebClientViewClient callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        // Only dontResendMessage is checked; if it is null, resendMessage is left in place.
        if (this.callbacks.dontResendMessage != null) {
            this.callbacks.dontResendMessage.sendToTarget();
            this.callbacks.resendMessage = null;
            this.callbacks.dontResendMessage = null;
        }
    }
}
