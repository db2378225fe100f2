/*
 * Tapping a grid cell stores that addon as the view's selectedAddon. If AddonUtils finds a
 * main-view extension point for its package, that point is executed with no params.
 */
package com.mx.garralia.addons;

import android.view.View;
import android.widget.AdapterView;

final class ExistsAddonItemClickListener implements AdapterView.OnItemClickListener {

    ExistsAddonItemClickListener(MxExistsAddonsClientView mxexistsaddonsclientview) {
        clientView = mxexistsaddonsclientview;
    }

    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        // The context-menu callback reads this same selectedAddon.
        clientView.selectedAddon = (Addon)adapterview.getAdapter().getItem(i);
        ExtensionPoint extensionpoint = AddonUtils.findMainViewAddon(clientView.selectedAddon.getPackageId());
        if(extensionpoint != null)
            extensionpoint.execute(clientView.getContext(), null);
    }

    private MxExistsAddonsClientView clientView;
}
