package com.mx.garralia.bookmark;

import android.view.ContextMenu;

import com.mx.braretro.MxMenuItem;
import com.mx.braretro.MxMenuItemClickListener;

/**
 * The sort menu item click listener.
 */
final class SortMenuItemListener implements MxMenuItemClickListener {
    /**
     * Keep a reference to bookmark client view, initialized in constructor only.
     */
    private BookmarkClientView clientView;
    
    SortMenuItemListener(BookmarkClientView clientView) {
        this.clientView = clientView;
    }

    @Override
    public final void onMxMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo contextInfo) {
        @SuppressWarnings("unused")
        String msg = "before reset sortType = " + this.clientView.sortOrder;
        // Order matters: the new order is stored first, then applied, then the cursor is reloaded
        // in that order.
        BookmarkClientView.applySortOrder(this.clientView, item.getCommandId());
        BookmarkClientView.saveSortOrder(this.clientView, this.clientView.sortOrder);
        msg = "after reset sortType = " + this.clientView.sortOrder;
        // reload the list with the new order
        this.clientView.reloadCursor();
    }
}
