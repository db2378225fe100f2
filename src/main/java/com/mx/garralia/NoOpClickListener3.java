/*
 * Dialog click listener that keeps a reference to the browser activity and does nothing when
 * clicked.
 */
package com.mx.garralia;

import android.content.DialogInterface;

final class NoOpClickListener3 implements DialogInterface.OnClickListener {
    private MxBrowserActivity activity;

    NoOpClickListener3(MxBrowserActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}
