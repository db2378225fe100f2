/*
 * Passes each finished edit of the address text to AddressPanel.notifyTextChanged. The before and
 * during callbacks are empty, so the panel only sees text after the change is applied.
 */
package com.mx.garralia.baseui;

import android.text.Editable;
import android.text.TextWatcher;

final class AddressTextWatcher implements TextWatcher {
	private AddressPanel addressPanel;

	AddressTextWatcher(AddressPanel panel) {
		addressPanel = panel;
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
		addressPanel.notifyTextChanged(s);
	}


}
