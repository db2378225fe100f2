package com.mx.garralia.baseui;

import android.view.ViewGroup;

import com.mx.garralia.statistics.StatisticsManager;
import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MxMenuItem;
import com.mx.braretro.MxMenuItemClickListener;

/**
 * The address bar's function menu (browser_address_function_menu plus add-on items); a picked
 * item goes to the window as a menu item click (its commands, then the current page's).
 */
final class AddressFunctionMenu extends ContextMenuView {
	private AddressPanel addressPanel;

	AddressFunctionMenu(AddressPanel panel, ViewGroup parent, int width) {
		super(parent, null, width);
		this.addressPanel = panel;
	}

	/**
	 * The panel's listener must also implement MxMenuItemClickListener, or the cast below throws
	 * ClassCastException. The item is passed with a null view, then counted under category 17.
	 */
	@Override
	protected final void onItemAdded(MxMenuItem item) {
		// Share, add bookmark and add-on items are the current page's menu items, run as the window's.
		((MxMenuItemClickListener) addressPanel.listener).onMxMenuItemClick(item, null);
		StatisticsManager.getInstance().recordUiButton(17, item.getCommandId());
	}
}
