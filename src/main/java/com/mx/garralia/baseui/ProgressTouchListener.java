package com.mx.garralia.baseui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the address editor; passes each event on to the listener the editor had
 * before (may be null).
 */
final class ProgressTouchListener implements View.OnTouchListener {
	private View.OnTouchListener listener;

	ProgressTouchListener(ProgressTextView progressEditor, View.OnTouchListener listener) {
		this.listener = listener;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Without an earlier listener this returns false, leaving the event to the editor's own
		// handling.
		return listener != null && listener.onTouch(v, event);
	}
}
