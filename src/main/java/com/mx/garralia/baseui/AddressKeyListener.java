/*
 * Forwards the Enter key from the address field to AddressPanel.loadInputUrl. Enter counts as
 * consumed on both press and release, while every other key returns false and goes to default
 * handling.
 */
package com.mx.garralia.baseui;

import android.view.KeyEvent;
import android.view.View;

final class AddressKeyListener implements View.OnKeyListener {
	private AddressPanel addressPanel;

	AddressKeyListener(AddressPanel panel) {
		addressPanel = panel;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean consumed = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER: // 回车键进行跳转
			// Only the key release goes, so one press loads once.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				addressPanel.loadInputUrl();
			}
			// Both ACTION_DOWN and ACTION_UP return true, so the field's own Enter handling never
			// sees either event.
			consumed = true;
			break;
		default:
			break;
		}
		return consumed;
	}
}
