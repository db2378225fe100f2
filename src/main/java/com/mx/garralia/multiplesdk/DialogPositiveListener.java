/*
 * The positive button sends the pending dont-resend message, not the resend one, and then clears
 * both pending messages on the callbacks.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class DialogPositiveListener implements DialogInterface.OnClickListener {
    private MxWebClientViewClient callbacks;

    DialogPositiveListener(final MxWebClientViewClient callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        // A null dontResendMessage makes the click do nothing, even when resendMessage is set.
        if (this.callbacks.dontResendMessage != null) {
            this.callbacks.dontResendMessage.sendToTarget();
            this.callbacks.resendMessage = null;
            this.callbacks.dontResendMessage = null;
        }
    }
}
