/*
 * Dialog click listener that reapplies the stored brightness preference to the activity window,
 * replacing any level previewed meanwhile, for example through BrightnessSeekListener.
 */
package com.mx.garralia;

import android.content.DialogInterface;

import com.mx.garralia.util.BackgroundPainter;
import com.mx.garralia.preferences.BrowserPreferences;

final class BrightnessResetListener implements DialogInterface.OnClickListener {

	private MxBrowserActivity activity;

	BrightnessResetListener(MxBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		BackgroundPainter.applyBrightness(BrowserPreferences.getInstance().brightness, activity.getWindow());
	}
}
