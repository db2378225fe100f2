/*
 * Handles a click on a copy-link control: puts the stored text on the clipboard, shows a toast
 * confirming the copy, then dismisses the dialog it was built with.
 */
package com.mx.garralia.multiplesdk;

import android.app.AlertDialog;
import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;

import com.mx.garralia.free.mx200000008316.R;

final class CopyLinkClickListener implements View.OnClickListener {
    private AlertDialog dialog;
    private MxWebClientView webClientView;
    private String text;

    CopyLinkClickListener(final MxWebClientView clientView, final String text, final AlertDialog dialog) {
        this.webClientView = clientView;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {
        ((ClipboardManager) this.webClientView.getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setText(this.text);
        // The toast text comes from the view's context, and the dialog is dismissed only after the
        // toast is shown.
        this.webClientView.showToastMessage(this.webClientView.getContext().getString(R.string.copied_to_clipboard));
        this.dialog.dismiss();
    }
}
