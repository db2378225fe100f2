/*
 * Builds and handles the long-press menu for skin list rows. Menu creation reads the SkinItem
 * stored as the row's tag, records it as the settings view's currentTouchSkin, and inflates the
 * skin menu only for unpinned skins from packages other than the app's own. Item clicks then act
 * on that recorded skin: uninstall opens the system delete screen for its package, and update
 * hands it to updateSkin.
 */
package com.mx.garralia.clientviews;

import android.content.Intent;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MxContextMenuListener;
import com.mx.braretro.MxMenuInflater;
import com.mx.braretro.MxMenuItem;

final class SkinContextMenuListener implements MxContextMenuListener {
	private MxSkinSettingsClientView settingsView;
	SkinContextMenuListener(MxSkinSettingsClientView csv) {
		settingsView = csv;
	}

    public boolean onCreateMxContextMenu(ContextMenuView cmv,  View w, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo amenuinfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	// Relies on SkinListAdapter.getView having set each row's tag to its SkinItem.
    	SkinItem si = (SkinItem) amenuinfo.targetView.getTag();

    	// Recorded so that the later item click acts on the skin the menu was opened for.
    	settingsView.currentTouchSkin = si;
    	String tag = "skinname=" + si.packageName;
    	
		if (amenuinfo.id != -1) {
			// The app's own skin and pinned skins get no menu items, but true is returned in every
			// case.
			if (!si.packageName.equals(settingsView.getActivity().getPackageName()) && !si.pinned) {
				MxMenuInflater menuInflater = new MxMenuInflater(settingsView.getContext());
    			menuInflater.inflate(R.xml.skin_contextmenu, cmv);
			}
		}
		
    	return true;
    }

    public void onMxMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo amenuinfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	SkinItem si = (SkinItem) amenuinfo.targetView.getTag();
    	
    	String tag = "skinname2=" + si.packageName + ",mCurrentTouchSkin=" + settingsView.currentTouchSkin.packageName;

		if (settingsView.currentTouchSkin != null) {
	    	switch (item.getCommandId()) {
	    	case R.id.skin_uninstall:
				// A package: URI with ACTION_DELETE asks the system to show its uninstall
				// confirmation for that package.
				Uri packageUri = Uri.parse("package:" + settingsView.currentTouchSkin.packageName);
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
				settingsView.getActivity().startActivity(uninstallIntent);	    	
				break;
	    	case R.id.skin_update:
	    		settingsView.updateSkin(settingsView.currentTouchSkin);
	    		break;
	    	}
		}
    }
}
