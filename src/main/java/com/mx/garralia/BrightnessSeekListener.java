/*
 * Previews screen brightness live by applying each seek-bar progress value to the activity window,
 * whether or not the user moved the bar; touch start and stop need nothing.
 */
package com.mx.garralia;

import android.widget.SeekBar;

import com.mx.garralia.util.BackgroundPainter;

final class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
	private MxBrowserActivity activity;

	BrightnessSeekListener(MxBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		BackgroundPainter.applyBrightness(progress, activity.getWindow());
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {

	}
}
