package com.mx.garralia.baseui;

import android.view.Gravity;
import android.view.View;

/**
 * Opens the function menu below the address bar, refilling it when a pick emptied it.
 */
final class FunctionButtonClickListener implements View.OnClickListener {
	private AddressPanel addressPanel;

	FunctionButtonClickListener(AddressPanel panel) {
		addressPanel = panel;
	}

	@Override
	public final void onClick(View v) {
		if (addressPanel.functionMenu.items.isEmpty()) {
			addressPanel.showFunctionMenu();
		}
		int[] location = new int[2];
		addressPanel.getLocationInWindow(location);
		// Anchored to the right edge at x 0, just under the address panel, in window coordinates.
		addressPanel.functionMenu.show(Gravity.TOP | Gravity.RIGHT, 0, location[1] + addressPanel.getHeight());
	}
}
