/*
 * Shows one client view at a time inside the given ViewGroup, swapping it in whenever a menu
 * selection names a new view.
 */
package com.mx.braretro;

import android.view.View;
import android.view.ViewGroup;

public final class ClientViewContainer implements MenuSelectListener {
	private ViewGroup container;

	public ClientViewContainer(ViewGroup container) {
		this.container = container;
	}

	@Override
	public final void onItemSelected(ClientView item) {
		// Removing every child first keeps exactly one view in the container, and focus then moves
		// to the new view.
		this.container.removeAllViews();
		this.container.addView(item.getView());
		item.getView().requestFocus();
	}

	@Override
	public final View getView() {
		return this.container;
	}

}
