/*
 * Turns a long press on one of the tab widget's children into onTabLongClicked with that child's
 * position, and consumes the press only when it was delivered.
 */
package com.mx.garralia.baseui;

import android.view.View;

final class TabLongClickListener implements View.OnLongClickListener {
	private TabPanel$TabWidget widget;

	TabLongClickListener(TabPanel$TabWidget widget) {
		this.widget = widget;
	}

	@Override
	public final boolean onLongClick(View v) {
		// A view that is not a child of the widget gives -1, so the press is left unhandled.
		int index = widget.indexOfChild(v);
		if (index >= 0 && widget.listener != null) {
			widget.listener.onTabLongClicked(index);
			return true;
		}
		return false;
	}
}
