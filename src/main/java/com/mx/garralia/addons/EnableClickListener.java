/*
 * Enables an add-on on click: it saves the flag, shows a toast and then sends message 200 to the
 * view's handler. If the add-on has a main_view point and no quick dial entry for its package id,
 * it adds one with the add-on's name and icon, and reports success only when the add returns
 * something other than -1.
 */
package com.mx.garralia.addons;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.navigation.QuickDialDbWrapper;

final class EnableClickListener implements View.OnClickListener
{
    private Addon addon;
    private ExistsAddonsAdapter adapter;
    
    EnableClickListener(ExistsAddonsAdapter adapter, Addon addon) {
        this.adapter = adapter;
        this.addon = addon;
    }
    
    public final void onClick(View v) {
        // Stays -1 when no add is tried.
        long result = -1;
        AddonManager.getInstance().setEnabled(addon.getPackageId(), true);
        
        Toast.makeText(adapter.view.getActivity(), addon.getName() + adapter.view.getActivity().getText(R.string.enabled), Toast.LENGTH_SHORT).show();
        
        /*maybe find the main view,if we find,we add it to the quick dial;*/
        ExtensionPoint point = AddonUtils.findMainViewAddon(addon.getPackageId());
        if(point != null)
        {
            // Prevents a second quick dial entry for the same package id.
            if (!QuickDialDbWrapper.hasQuickDialUrl(addon.getPackageId())) {
                result = QuickDialDbWrapper.addQuickDialWithIcon(addon.getName(), addon.getPackageId(), addon.getIcon());
                if (result != -1) {
                    Toast.makeText(adapter.view.getActivity(), adapter.view.getActivity().getText(R.string.quick_dial_add_success), Toast.LENGTH_SHORT).show();
                    Log.i("myaddon", "quickdial item added");
                }
            }
        }
        adapter.view.handler.sendEmptyMessage(200);
    }
}
