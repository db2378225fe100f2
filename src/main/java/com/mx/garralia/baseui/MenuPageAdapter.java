package com.mx.garralia.baseui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * One page of the main menu: up to 8 of the menu's items, starting at page * 8.
 */
final class MenuPageAdapter extends BaseAdapter {
	private MainMenuPanel menu;
	private int page;

	MenuPageAdapter(MainMenuPanel menu, int page) {
		this.menu = menu;
		this.page = page;
	}

	@Override
	public final int getCount() {
		// Example: 19 items give pages of 8, 8 and 3. A page past the end counts 0 instead of a
		// negative number.
		return Math.max(0, Math.min(8, menu.items.size() - page * 8));
	}

	@Override
	public final Object getItem(int position) {
		return menu.items.get(page * 8 + position);
	}

	@Override
	public final long getItemId(int position) {
		// The id is the item's index in the whole menu, not its position on this page.
		return page * 8 + position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// The menu items are views themselves (MxMenuItemImpl on menu_grid_item).
		return (View) getItem(position);
	}
}
