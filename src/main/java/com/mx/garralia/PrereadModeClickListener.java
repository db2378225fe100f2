/*
 * Turns on preread mode from a dialog button. It sets preread_mode, forces webview_load_mode on if
 * it is off, records UI tap statistic 18/1 and sends message 1001 to the activity's notify
 * handler.
 */
package com.mx.garralia;

import android.content.DialogInterface;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.statistics.StatisticsManager;

final class PrereadModeClickListener implements DialogInterface.OnClickListener {
	private MxBrowserActivity activity;

	PrereadModeClickListener(MxBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		BrowserPreferences.getInstance().putBoolean("preread_mode", true);
		if (!BrowserPreferences.getInstance().getBoolean("webview_load_mode", false)) {
			BrowserPreferences.getInstance().putBoolean("webview_load_mode", true);
		}
		StatisticsManager.getInstance().recordUiTap(18, 1);
		activity.getNotifyHandler().sendEmptyMessage(1001);
	}
}
