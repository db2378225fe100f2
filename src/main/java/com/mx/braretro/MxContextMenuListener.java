package com.mx.braretro;

import android.view.ContextMenu;
import android.view.View;

/**
 * Menu item click listener that also builds a ContextMenuView for a view and its ContextMenuInfo.
 */
public abstract interface MxContextMenuListener extends MxMenuItemClickListener {

    public abstract boolean onCreateMxContextMenu(ContextMenuView contextmenuview, View view, ContextMenu.ContextMenuInfo contextmenuinfo);

}
