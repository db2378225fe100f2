/*
 * Dialog click listener that holds the browser activity yet takes no action for any button.
 */
package com.mx.garralia;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

    private MxBrowserActivity activity;

    NoOpClickListener(MxBrowserActivity mxBrowserActivity) {
        this.activity = mxBrowserActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
