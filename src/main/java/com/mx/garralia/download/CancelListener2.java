package com.mx.garralia.download;

import android.content.DialogInterface;

/**
 * The download name prompt was dismissed with back: nothing is queued; refresh runs if one was
 * given.
 */
final class CancelListener2 implements DialogInterface.OnCancelListener {
	private Runnable refresh;

	CancelListener2(Runnable refresh) {
		this.refresh = refresh;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// refresh is optional; null means nothing runs on cancel.
		if (refresh != null) {
			refresh.run();
		}
	}
}
