/*
 * Stores the user-agent type chosen in a dialog under ua_type, dismisses the dialog and reloads
 * BrowserPreferences. which indexes userAgentValues, so the array must follow the dialog's item
 * order.
 */
package com.mx.garralia;

import android.content.DialogInterface;

import com.mx.garralia.preferences.BrowserPreferences;

final class UserAgentChoiceListener implements DialogInterface.OnClickListener {
	private MxBrowserActivity activity;
	private String[] userAgentValues;

	UserAgentChoiceListener(MxBrowserActivity activity, String[] userAgentValues) {
		this.activity = activity;
		this.userAgentValues = userAgentValues;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.getMxSharedPreferences().edit().putString("ua_type", userAgentValues[which]).commit();
		dialog.dismiss();
		BrowserPreferences.getInstance().updateFromPreferences(activity.getMxSharedPreferences());
	}
}
