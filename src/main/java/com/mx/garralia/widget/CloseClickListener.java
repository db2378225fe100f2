package com.mx.garralia.widget;

import android.view.View;

/**
 * The bar's close button: drops the pending intent and hides the bar.
 */
final class CloseClickListener implements View.OnClickListener {
	private MessageBar bar;

	CloseClickListener(MessageBar bar) {
		this.bar = bar;
	}

	/**
	 * Only resets the bar; unlike the command button, this never launches the pending intent.
	 */
	@Override
	public final void onClick(View v) {
		bar.reset();
	}
}
