package com.mx.garralia.baseui;

import android.view.ViewGroup;

import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MxMenuItem;

final class AddressPanelMenu extends ContextMenuView {
	private AddressPanel addressPanel;

	AddressPanelMenu(AddressPanel panel, ViewGroup parent, int tabIndex) {
		super(parent, null,tabIndex);
		this.addressPanel = panel;
	}

	@Override
	protected final void onItemAdded(MxMenuItem item) {
		// The picked engine becomes the selected one and its icon shows on the engine button.
		addressPanel.updateEngineIcon(item);
	}
}
