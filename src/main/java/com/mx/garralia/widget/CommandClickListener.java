package com.mx.garralia.widget;

import android.view.View;

/**
 * The bar's command button: runs the pending intent and closes the bar.
 */
final class CommandClickListener implements View.OnClickListener {
	private MessageBar bar;

	CommandClickListener(MessageBar bar) {
		this.bar = bar;
	}

	@Override
	public final void onClick(View v) {
		// Launch first, then reset, in the same order as tapping the message.
		bar.launchIntent();
		bar.reset();
	}
}
