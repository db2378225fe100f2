package com.mx.garralia.baseui;

import android.view.View;

/**
 * Focus listener of the address editor; passes each change on to the listener the editor had
 * before (may be null).
 */
final class ProgressFocusListener implements View.OnFocusChangeListener {
	private View.OnFocusChangeListener listener;

	/**
	 * Only the earlier listener is kept. If it is null, every focus change does nothing here.
	 */
	ProgressFocusListener(ProgressTextView progressEditor, View.OnFocusChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (listener != null) {
			listener.onFocusChange(v, hasFocus);
		}
	}
}
