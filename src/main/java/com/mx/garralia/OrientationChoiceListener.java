/*
 * Saves the orientation picked in a choice dialog, dismisses the dialog and reloads
 * BrowserPreferences from the shared preferences so the choice takes effect.
 */
package com.mx.garralia;

import android.content.DialogInterface;

import com.mx.garralia.preferences.BrowserPreferences;

final class OrientationChoiceListener implements DialogInterface.OnClickListener {
	private MxBrowserActivity activity;
	private String[] orientationValues;

	OrientationChoiceListener(MxBrowserActivity activity, String[] orientationValues) {
		this.activity = activity;
		this.orientationValues = orientationValues;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which indexes orientationValues, so the array must follow the dialog's item order.
		activity.getMxSharedPreferences().edit().putString("browser_screen_orientation_type", orientationValues[which]).commit();
		dialog.dismiss();
		BrowserPreferences.getInstance().updateFromPreferences(activity.getMxSharedPreferences());
	}
}
