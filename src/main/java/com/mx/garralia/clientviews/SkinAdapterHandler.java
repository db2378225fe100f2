/*
 * Handler that refreshes the skin settings view's list adapter when a message with what equal to 1
 * arrives; any other message is ignored.
 */
package com.mx.garralia.clientviews;

import android.os.Handler;
import android.os.Message;

final class SkinAdapterHandler extends Handler {
	private MxSkinSettingsClientView settingsView;

	SkinAdapterHandler(MxSkinSettingsClientView csv) {
		this.settingsView = csv;
	}

	public final void handleMessage(Message msg) {
		if (msg.what == 1) {
			settingsView.skinAdapter.notifyDataSetChanged();
		}
	}
}
