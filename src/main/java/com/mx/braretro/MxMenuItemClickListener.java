package com.mx.braretro;

import android.view.ContextMenu;

/**
 * Callback for a clicked menu item and its ContextMenuInfo.
 */
public abstract interface MxMenuItemClickListener {

    void onMxMenuItemClick(MxMenuItem mxmenuitem,
            ContextMenu.ContextMenuInfo contextmenuinfo);
}
