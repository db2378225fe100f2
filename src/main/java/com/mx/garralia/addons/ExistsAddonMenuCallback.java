/*
 * Builds and handles the long-press menu for clientView.selectedAddon. Menu creation picks the
 * update variant when installedEntries lists the same package (ignoring case) with a higher
 * versionCode. It then removes the items the addon cannot support. Clicks add a quick-dial entry,
 * open the addon's main view, or start downloading the listed apk. Every click is then recorded
 * with its command id.
 */
package com.mx.garralia.addons;

import android.util.Log;
import android.widget.Toast;

import com.mx.garralia.AppConfig;
import com.mx.garralia.download.DownloadManager;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.navigation.QuickDialDbWrapper;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MxMenuInflater;
import com.mx.braretro.MxMenuItem;

final class ExistsAddonMenuCallback implements AddonMenuListener {

    ExistsAddonMenuCallback(MxExistsAddonsClientView mxexistsaddonsclientview) {
        clientView = mxexistsaddonsclientview;
    }

    public final void onMxMenuItemClick(MxMenuItem mxmenuitem, android.view.ContextMenu.ContextMenuInfo contextmenuinfo) {
        switch(mxmenuitem.getCommandId()) {
        default:
            break;
            
        case R.id.addr_function_page_add_quick_dial:
        {
        	// If a quick dial already uses this package id as its URL, only a toast is shown and
        	// nothing is added.
        	if (QuickDialDbWrapper.hasQuickDialUrl(clientView.selectedAddon.getPackageId()))
            {
                Toast.makeText(clientView.getActivity(), clientView.getActivity().getText(R.string.quick_dial_url_had_exist), Toast.LENGTH_SHORT).show();
                break;
            }
            long result = QuickDialDbWrapper.addQuickDialWithIcon(clientView.selectedAddon.getName(), clientView.selectedAddon.getPackageId(), clientView.selectedAddon.getIcon());
            // Only a result other than -1 shows the success toast; a -1 result shows nothing.
            if(result != -1L)
                Toast.makeText(clientView.getActivity(), clientView.getActivity().getText(R.string.quick_dial_add_success), Toast.LENGTH_SHORT).show();
            break;
        }
        
        case R.id.exists_app_open:
        {
        	ExtensionPoint extensionpoint = AddonUtils.findMainViewAddon(clientView.selectedAddon.getPackageId());
            if(extensionpoint != null)
                extensionpoint.execute(clientView.getActivity(), null);
            break;
        }
        
        case R.id.exists_app_update:
        {
        	String pkg_name = clientView.selectedAddon.getPackageId();
        	int size = clientView.installedEntries.size();
        	int idx;
        	// Searches for the first entry whose package matches, ignoring case. The inner break
        	// leaves only the loop, and if nothing matches, no download starts.
        	for(idx = 0; idx < size; ++idx){
        		String pkg = clientView.installedEntries.get(idx).packageName;
        		if(pkg_name.equalsIgnoreCase(pkg)){
        			String downUrl = AppConfig.getInstance().replaceUrlParams(clientView.installedEntries.get(idx).downloadUrl);
        			Log.e(MxExistsAddonsClientView.logTag, "downUrl=" + downUrl);
        			clientView.showToastMessage(clientView.getResources().getString(R.string.start_download_tip));
        			// The file name is addonName followed directly by versionName and .apk. For
        			// example, name Notes with version 2.1 gives Notes2.1.apk.
        			DownloadManager.startDownload(clientView.getActivity(), downUrl, null, null, null, 0L, false, false, clientView.installedEntries.get(idx).addonName + 
        					clientView.installedEntries.get(idx).versionName + ".apk", 3);
        			break;
        		}
        	}
        	break;
        }
        }
        
		// Runs after the switch for every command, including unhandled ones, because each break
		// leaves only the switch.
		StatisticsManager.getInstance().recordUiButton(
				11, mxmenuitem.getCommandId());
    }

    public final boolean onCreateMxContextMenu(ContextMenuView contextmenuview, android.view.ContextMenu.ContextMenuInfo contextmenuinfo) {
    	int vcode = clientView.selectedAddon.getVersionCode();
    	String pkg_name = clientView.selectedAddon.getPackageId();
    	boolean hasNew = false;
    	int idx;
    	// Unlike canUpdate, this keeps scanning after a same-package entry that is not newer. A
    	// later duplicate entry with a higher versionCode therefore still counts.
    	for(idx = 0; idx < clientView.installedEntries.size(); ++idx){
    		String pkg_nm = clientView.installedEntries.get(idx).packageName;
    		if(pkg_name.equalsIgnoreCase(pkg_nm)){
    			int new_vcode = clientView.installedEntries.get(idx).versionCode;
    			// Example: installed versionCode 5 with listed 7 gives the update menu; listed 5
    			// or 4 gives the plain menu.
    			if(new_vcode > vcode){
    				hasNew = true;
    				break;
    			}
    		}
    	}
    	
    	if(hasNew)
    		(new MxMenuInflater(clientView.getContext())).inflate(R.xml.cm_update_exists_apps, contextmenuview);
    	else
    		(new MxMenuInflater(clientView.getContext())).inflate(R.xml.cm_exists_apps, contextmenuview);
    		
        
        // Without a main-view extension point the addon can be neither opened nor added to quick
        // dial, so both items are removed.
        ExtensionPoint extensionpoint = AddonUtils.findMainViewAddon(clientView.selectedAddon.getPackageId());
        if(extensionpoint == null) {
        	contextmenuview.removeItem(R.id.exists_app_open);
        	contextmenuview.removeItem(R.id.addr_function_page_add_quick_dial);
        }
        // A disabled addon loses only the quick-dial item; Open stays if an extension point
        // exists.
        if(!clientView.selectedAddon.isEnabled())
        	contextmenuview.removeItem(R.id.addr_function_page_add_quick_dial);
        return true;
    }

    private MxExistsAddonsClientView clientView;
}
