/*
 * Closes the editor's drop-down on a long press. It returns false, so the long click is not
 * reported as consumed.
 */
package com.mx.garralia;

import android.view.View;

final class AutoCompleteLongClickListener implements View.OnLongClickListener {
	private AutoCompleteTextEditor p;

	AutoCompleteLongClickListener(AutoCompleteTextEditor p) {
		this.p = p;
	}

	@Override
	public final boolean onLongClick(View view) {
		p.dismissDropDown();
		return false;
	}
}
