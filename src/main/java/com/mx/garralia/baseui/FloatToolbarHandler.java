package com.mx.garralia.baseui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Hides the floating toolbar: message 65537 fades it out, and message 65538, sent when the fade
 * ends, makes it invisible.
 */
final class FloatToolbarHandler extends Handler {
	private FloatToolbar toolbar;

	FloatToolbarHandler(FloatToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 65537) {
			AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
			fadeOut.setDuration(500);
			toolbar.startAnimation(fadeOut);
			// Uses the same 500 ms as the fade, so the toolbar hides as it reaches transparency;
			// otherwise it would snap back to full opacity.
			sendMessageDelayed(obtainMessage(65538), 500);
		} else if (msg.what == 65538) {
			toolbar.setVisibility(View.INVISIBLE);
		}
	}
}
