package com.mx.garralia.bookmark;

import android.view.ViewGroup;

import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MxMenuItem;
import com.mx.braretro.MxMenuItemClickListener;

/**
 *  ContextMenuAdapter for menu used to sort bookmarks 
 */
final class SortContextMenuAdapter extends ContextMenuView {
    /**
     * Keep a reference to bookmark client view, initialized in constructor only.
     */
    private BookmarkClientView clientView;
    
    /**
     * clientView is kept but not used in the code shown.
     */
    SortContextMenuAdapter(BookmarkClientView clientView, ViewGroup anchor, MxMenuItemClickListener listener,
            int layoutResourceId) {
        super(anchor, listener, layoutResourceId);
        this.clientView = clientView;
    }

    @Override
    protected final void onItemAdded(MxMenuItem item) {
        // Each added item is passed to the click listener as if clicked, so adding items also
        // triggers sorting.
        this.listener.onMxMenuItemClick(item, null);
    }
}
