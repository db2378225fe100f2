/*
 * The gallery position is passed on unchanged as the tab index, so gallery order must match tab
 * order. With no listener set, a tap only closes the switcher.
 */
package com.mx.garralia.baseui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Tapping a snapshot switches to its tab.
 */
final class GalleryItemClickListener implements AdapterView.OnItemClickListener {
	private MultiWindows windows;

	GalleryItemClickListener(MultiWindows windows) {
		this.windows = windows;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (windows.listener != null) {
			windows.listener.onTabSelected(position);
		} else {
			windows.hideWindows();
		}
	}
}
