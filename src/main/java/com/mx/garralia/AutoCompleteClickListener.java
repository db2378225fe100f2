/*
 * Wraps an optional click listener for the autocomplete editor. Each click shows user-guide tip
 * 1024, forwards the click to the wrapped listener if there is one, and then asks the editor to
 * show its suggestions.
 */
package com.mx.garralia;

import android.view.View;

final class AutoCompleteClickListener implements View.OnClickListener {
	private View.OnClickListener l;
	private AutoCompleteTextEditor p;

	AutoCompleteClickListener(AutoCompleteTextEditor p, View.OnClickListener l) {
		this.p = p;
		this.l = l;
	}

	@Override
	public final void onClick(View view) {
		String message = "onClick(); isPopupShowing=" + p.isPopupShowing();
		UserGuideTipManager.getInstance().showTip(1024);
		if (l != null) {
			l.onClick(view);
		}
		AutoCompleteTextEditor.showSuggestions(p);
	}
}
