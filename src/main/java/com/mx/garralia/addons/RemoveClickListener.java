/*
 * Removes an add-on on click: it uninstalls, reloads AddonManager2 so the list drops the add-on,
 * then sends message 200 to the view's handler.
 */
package com.mx.garralia.addons;

import android.view.View;

final class RemoveClickListener implements View.OnClickListener
{
    private Addon addon;
    private ExistsAddonsAdapter adapter;
    
    RemoveClickListener(ExistsAddonsAdapter adapter, Addon addon) {
        this.adapter = adapter;
        this.addon = addon;
    }
    
    public final void onClick(View v) {
        addon.uninstall();
        
        AddonManager2.getInstance().reload();
        
        adapter.view.handler.sendEmptyMessage(200);
    }
}
