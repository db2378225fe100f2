package com.mx.garralia.baseui;

import android.view.ViewGroup;

import com.mx.garralia.statistics.StatisticsManager;
import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MxMenuItem;

/**
 * The address bar's function menu (browser_address_function_menu plus add-on items); a picked
 * item goes to the panel's command handler.
 */
final class AddressFunctionMenu extends ContextMenuView {
	private AddressPanel addressPanel;

	AddressFunctionMenu(AddressPanel panel, ViewGroup parent, int width) {
		super(parent, null, width);
		this.addressPanel = panel;
	}

	@Override
	protected final void onItemAdded(MxMenuItem item) {
		addressPanel.listener.handleCommand(item.getCommandId(), addressPanel);
		StatisticsManager.getInstance().recordUiButton(17, item.getCommandId());
	}
}
