/*
 * Turns a clicked tab view into its child index in the widget and reports it. A view that is not a
 * child, or a missing listener, is ignored.
 */
package com.mx.garralia.baseui;

import android.view.View;

final class TabClickListener implements View.OnClickListener {
	private TabPanel$TabWidget widget;

	TabClickListener(TabPanel$TabWidget widget) {
		this.widget = widget;
	}

	@Override
	public final void onClick(View v) {
		int index = widget.indexOfChild(v);
		if (index >= 0 && widget.listener != null) {
			widget.listener.onTabClicked(index);
		}
	}
}
