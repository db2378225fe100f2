/*
 * Marks the add-on as selected on the view, then opens the grid's context menu; the selection is
 * set first so it is in place when the menu opens.
 */
package com.mx.garralia.addons;

import android.view.View;

final class ShowMenuClickListener implements View.OnClickListener
{
    private Addon addon;
    private ExistsAddonsAdapter adapter;
    
    ShowMenuClickListener(ExistsAddonsAdapter adapter, Addon addon) {
        this.adapter = adapter;
        this.addon = addon;
    }
    
    public final void onClick(View v) {
        adapter.view.selectedAddon = addon;
        adapter.view.gridView.showContextMenu();
    }
}
