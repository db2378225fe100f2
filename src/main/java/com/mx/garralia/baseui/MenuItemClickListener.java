/*
 * Turns a tap in one page's grid into its menu item, closes the menu, passes the item to the
 * menu's listener and records it in statistics.
 */
package com.mx.garralia.baseui;

import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.statistics.StatisticsManager;
import com.mx.braretro.MxMenuItem;

final class MenuItemClickListener implements AdapterView.OnItemClickListener {
	private MainMenuPanel menu;
	private int page;

	MenuItemClickListener(MainMenuPanel m, int index) {
		menu = m;
		page = index;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View item, int position, long id) {
		// Each page holds eight items, so position 2 on page 1 is items index 1 * 8 + 2 = 10.
		MxMenuItem mi = (MxMenuItem) menu.items.get(page * 8 + position);
		// Closing comes before dispatch, so the dismiss callback runs first.
		menu.close();

		menu.listener.onMxMenuItemClick(mi, null);

		StatisticsManager.getInstance().recordUiButton(4, mi.getCommandId());
	}
}
