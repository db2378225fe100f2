/*
 * Reads the title from the switcher's own titles list by gallery position when the selection
 * settles.
 */
package com.mx.garralia.baseui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

/**
 * Shows the title of the window that scrolls into the middle of the switcher.
 */
final class GallerySelectionListener implements AdapterView.OnItemSelectedListener {
	private MultiWindows windows;

	GallerySelectionListener(MultiWindows windows) {
		this.windows = windows;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The titles list is checked on its own, apart from the adapter. A position past its end,
		// or a null entry, shows no toast.
		if (position >= 0 && position < windows.titles.size()) {
			Object title = windows.titles.get(position);
			if (title != null) {
				Toast.makeText(parent.getContext(), title.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
