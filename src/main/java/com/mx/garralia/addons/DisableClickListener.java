/*
 * Disables an add-on on click. It saves the flag through AddonManager, which notifies observers,
 * and shows a toast. It then deletes the quick dial entry whose URL is the package id and sends
 * message 200 to the view's handler.
 */
package com.mx.garralia.addons;

import android.view.View;
import android.widget.Toast;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.navigation.QuickDialDbWrapper;

final class DisableClickListener implements View.OnClickListener
{
    private Addon addon;
    private ExistsAddonsAdapter adapter;

    DisableClickListener(ExistsAddonsAdapter adapter, Addon addon) {
        this.adapter = adapter;
        this.addon = addon;
    }

    public final void onClick(View v) {
        String packageId = addon.getPackageId();

        AddonManager.getInstance().setEnabled(addon.getPackageId(), false);

        Toast.makeText(adapter.view.getActivity(),
                addon.getName() + adapter.view.getActivity().getText(R.string.disabled), Toast.LENGTH_SHORT).show();

        // Quick dial entries for add-ons use the package id as their URL, the same key
        // EnableClickListener adds.
        QuickDialDbWrapper.deleteQuickDialByUrl(packageId);
        adapter.view.handler.sendEmptyMessage(200);
    }
}
