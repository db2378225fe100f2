/*
 * Dialog click listener that only dismisses the dialog whose button was pressed, whichever button
 * it was.
 */
package com.mx.garralia;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	private MxBrowserActivity activity;

	DismissClickListener(MxBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
