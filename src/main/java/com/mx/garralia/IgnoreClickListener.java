/*
 * Dialog click listener whose onClick does nothing, so its button adds no action of its own.
 */
package com.mx.garralia;

import android.content.DialogInterface;

final class IgnoreClickListener implements DialogInterface.OnClickListener {
	private MxBrowserActivity activity;

	IgnoreClickListener(MxBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

	}
}
