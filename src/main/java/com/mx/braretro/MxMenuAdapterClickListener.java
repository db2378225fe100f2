/*
 * Item-click listener for a ContextMenuView list that closes the menu and passes the clicked item
 * on.
 */
package com.mx.braretro;

import android.view.View;
import android.widget.AdapterView;

final class MxMenuAdapterClickListener implements AdapterView.OnItemClickListener {

    private ContextMenuView menu;

    MxMenuAdapterClickListener(ContextMenuView contextmenuview) {
        menu = contextmenuview;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int position, long id) {
        // The item is read by position before close and clear2 run.
        MxMenuItem menuitem = menu.getItem(position);
        menu.close();
        menu.clear2();
        menu.onItemAdded(menuitem);
    }
}
