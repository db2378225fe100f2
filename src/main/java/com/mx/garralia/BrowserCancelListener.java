/*
 * Dialog cancel listener that keeps the browser activity reference but takes no action when the
 * dialog is cancelled.
 */
package com.mx.garralia;

import android.content.DialogInterface;

final class BrowserCancelListener implements DialogInterface.OnCancelListener {

    private MxBrowserActivity activity;

    BrowserCancelListener(MxBrowserActivity mxBrowserActivity) {
        this.activity = mxBrowserActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
    }
}
