package com.mx.garralia.baseui;

import android.view.Gravity;
import android.view.View;

/**
 * Opens the search engine menu below the engine button, refilling it when a pick emptied it.
 */
final class EngineButtonClickListener implements View.OnClickListener {
	private AddressPanel addressPanel;

	EngineButtonClickListener(AddressPanel panel) {
		addressPanel = panel;
	}

	@Override
	public final void onClick(View v) {
		// The menu is rebuilt only when empty; otherwise the existing items are shown again.
		if (addressPanel.contextMenu.items.isEmpty()) {
			addressPanel.showSearchEngineMenu();
		}
		int[] location = new int[2];
		v.getLocationInWindow(location);
		int[] panelLocation = new int[2];
		addressPanel.getLocationInWindow(panelLocation);
		// Aligned under the button's left edge, at the panel's bottom, in window coordinates.
		addressPanel.contextMenu.show(Gravity.TOP | Gravity.LEFT, location[0], panelLocation[1] + addressPanel.getHeight());
	}
}
