/*
 * Dialog click listener with an empty onClick, so its button triggers nothing beyond the dialog's
 * own handling.
 */
package com.mx.garralia;

import android.content.DialogInterface;

final class NoOpClickListener2 implements DialogInterface.OnClickListener {
	private MxBrowserActivity activity;

	NoOpClickListener2(MxBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}

}
