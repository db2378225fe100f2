package com.mx.garralia.baseui;

import android.view.View;

/**
 * The button right of the address: goes to the typed address while editing (or in mode 0),
 * otherwise runs the refresh/stop command 32835 of the page.
 */
final class ControlButtonClickListener implements View.OnClickListener {
	private AddressPanel addressPanel;

	ControlButtonClickListener(AddressPanel panel) {
		addressPanel = panel;
	}

	@Override
	public final void onClick(View v) {
		// Editing means the editor has focus and a visible cursor. With focus alone and the cursor
		// hidden, the button still runs the page command.
		if (addressPanel.getMode() == 0 || (addressPanel.progressEditor.textView.isFocused() && addressPanel.progressEditor.textView.isCursorVisible())) {
			addressPanel.loadInputUrl();
		} else {
			addressPanel.listener.handleCommand(32835, v);
		}
	}
}
