package com.mx.garralia.download;

import android.content.DialogInterface;

/**
 * Cancel on the download name prompt: nothing is queued; refresh runs if one was given.
 */
final class NegativeClickListener implements DialogInterface.OnClickListener {
	/**
	 * May be null; the click then does nothing at all.
	 */
	private Runnable refresh;

	NegativeClickListener(Runnable refresh) {
		this.refresh = refresh;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (refresh != null) {
			refresh.run();
		}
	}
}
