/*
 * Confirms leaving the app from a dialog with two checkboxes. It commits both choices, clears
 * history if asked, then stops the download service and finishes the app.
 */
package com.mx.garralia;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

final class PrivacyConfirmListener implements DialogInterface.OnClickListener {
	private MxBrowserActivity activity;
	private CheckBox clearHistoryBox;
	private CheckBox exitPromptBox;
	private SharedPreferences preferences;

	PrivacyConfirmListener(MxBrowserActivity activity, SharedPreferences preferences, CheckBox clearHistoryBox, CheckBox exitPromptBox) {
		this.activity = activity;
		this.preferences = preferences;
		this.clearHistoryBox = clearHistoryBox;
		this.exitPromptBox = exitPromptBox;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		preferences.
				edit().
				putBoolean("privacy_clear_history", clearHistoryBox.isChecked()).
				putBoolean("exit_not_prompt", exitPromptBox.isChecked()).
				commit();
		// The flag was just committed from clearHistoryBox, so this follows the checkbox; a null
		// where clause makes delete remove every history row.
		if (preferences.getBoolean("privacy_clear_history", false)) {
			BrowserDatabase.getInstance().getCurrentDatabase().delete("history", null, null);
		}
		activity.stopDownloadService();
		activity.finishApp();
	}
}
