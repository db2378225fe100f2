/*
 * Cancel listener holding the browser activity whose onCancel body is empty, so cancelling the
 * dialog runs no extra code.
 */
package com.mx.garralia;

import android.content.DialogInterface;

final class BrowserDialogCancelListener implements DialogInterface.OnCancelListener {

    private MxBrowserActivity activity;

    BrowserDialogCancelListener(MxBrowserActivity mxBrowserActivity) {
        this.activity = mxBrowserActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
    }
}
