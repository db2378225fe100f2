package com.mx.garralia.baseui;

import android.os.Handler;
import android.os.Message;

/**
 * Selects a newly added tab (message 256, arg1 = index) once the strip has taken it in.
 */
final class TabSelectHandler extends Handler {
	private TabPanel panel;

	TabSelectHandler(TabPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Other message codes are ignored; arg1 goes to selectTab unchecked.
		if (msg.what == 256) {
			panel.selectTab(msg.arg1);
		}
	}
}
