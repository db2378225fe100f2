package com.mx.garralia.widget;

import android.view.View;

/**
 * Tapping the message (when the bar has no command button) runs the pending intent and closes
 * the bar.
 */
final class MessageClickListener implements View.OnClickListener {
	private MessageBar bar;

	MessageClickListener(MessageBar bar) {
		this.bar = bar;
	}

	@Override
	public final void onClick(View v) {
		// Same two steps as the command button, so either tap ends with the bar reset.
		bar.launchIntent();
		bar.reset();
	}
}
