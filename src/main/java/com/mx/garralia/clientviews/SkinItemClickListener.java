/*
 * Handles a tap on a skin row: an unpinned skin is applied, and a pinned skin is passed to
 * updateSkin instead.
 */
package com.mx.garralia.clientviews;

import android.view.View;
import android.widget.AdapterView;

final class SkinItemClickListener implements AdapterView.OnItemClickListener {
	private MxSkinSettingsClientView settingsView;	
	
	SkinItemClickListener(MxSkinSettingsClientView csv) {
		settingsView = csv;
	}
	
	public final void onItemClick(AdapterView view, View v, int pos, long id) {
		// Reads by position from skinList, the same list and order that SkinListAdapter uses for
		// its rows.
		SkinItem si = (SkinItem) settingsView.skinList.get(pos);
		if (!si.pinned) {
			settingsView.applySkin(si);
		}
		else {
			settingsView.updateSkin(si);
		}
	}
}
