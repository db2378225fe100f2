/*
 * Copies focus into the editor's suggestionsEnabled flag, turning it on when the editor gains
 * focus and off when it loses it.
 */
package com.mx.garralia;

import android.view.View;

final class AutoCompleteFocusListener implements View.OnFocusChangeListener {
	private AutoCompleteTextEditor p;

	AutoCompleteFocusListener(AutoCompleteTextEditor p) {
		this.p = p;
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		p.suggestionsEnabled = hasFocus;
	}
}
