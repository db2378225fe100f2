/*
 * The callback pair for add-ons that add to a context menu: first build items on the
 * ContextMenuView, then handle the chosen item.
 */
package com.mx.garralia.addons;

import android.view.ContextMenu;

import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MxMenuItem;

public interface AddonMenuListener {
	boolean onCreateMxContextMenu(ContextMenuView menuView, ContextMenu.ContextMenuInfo menuInfo);

	void onMxMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo menuInfo);
}
