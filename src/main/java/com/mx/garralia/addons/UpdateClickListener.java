/*
 * When canUpdate allows it, finds the add-on's catalog entry in installedEntries. It builds the
 * download URL and a "name version" title from that entry, then broadcasts a message-bar intent
 * whose pending action is a download. Whether or not an update was offered, it then runs the
 * add-on's main_view point, if there is one, with no parameters.
 */
package com.mx.garralia.addons;

import android.content.Intent;
import android.view.View;

import com.mx.garralia.AppConfig;
import com.mx.garralia.free.mx200000008316.R;

final class UpdateClickListener implements View.OnClickListener
{
    private Addon addon;
    private ExistsAddonsAdapter adapter;
    
    UpdateClickListener(ExistsAddonsAdapter adapter, Addon addon) {
        this.adapter = adapter;
        this.addon = addon;
    }
    
    public final void onClick(View v) {
        if(MxExistsAddonsClientView.canUpdate(adapter.view, addon))
        {
            String packageId = addon.getPackageId();
            String downloadUrl = null;
            String title = null;
            int size = adapter.view.installedEntries.size();
            for(int i=0;i < size; i++)
            {
                AddonEntry entry = adapter.view.installedEntries.get(i);
                // Case-insensitive match; the first match wins.
                if(packageId.equalsIgnoreCase(entry.packageName))
                {
                    // Placeholders in the catalog URL are filled by AppConfig before download.
                    downloadUrl = AppConfig.getInstance().replaceUrlParams(adapter.view.installedEntries.get(i).downloadUrl);
                    String versionName = adapter.view.installedEntries.get(i).versionName;
                    String appName = adapter.view.installedEntries.get(i).addonName;
                    // Example: name "Reader" and version "1.2" give "Reader 1.2".
                    title = appName+" "+versionName; 
                    break;
                }
            }
            Intent downloadIntent = new Intent("com.mx.garralia.MX_MESSAGE_BAR");        
            downloadIntent.putExtra("pending_action","com.mx.garralia.DOWNLOAD");
            downloadIntent.putExtra("type","broadcast");
            downloadIntent.putExtra("url",downloadUrl);
            downloadIntent.putExtra("filename",title);
            downloadIntent.putExtra("cmdtext", adapter.view.getResources().getString(R.string.icon_update));
            // The message is the title followed directly by the resource text.
            downloadIntent.putExtra("message",title+adapter.view.getResources().getString(R.string.addons_update_message));
            adapter.view.getContext().sendBroadcast(downloadIntent);
        }
        /*maybe find the main view,if we find,we start the extension point;*/
        ExtensionPoint point = AddonUtils.findMainViewAddon(addon.getPackageId());
        if(point != null)
        {
            // BaseAddonPoint.execute accepts a null param and then adds no extras.
            point.execute(adapter.view.getActivity(), null);
        }
    }
}
