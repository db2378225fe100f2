/*
 * Builds and handles the context menu for official skin items, reading the SkinItem from the
 * target view's tag. onCreateMxContextMenu inflates skin_contextmenu only for items whose package
 * differs from AppConfig.packageName, so that package gets no entries. onMxMenuItemClick maps the
 * uninstall command to the system uninstall screen for the item's package.
 */
package com.mx.garralia.skincenter;

import android.content.Intent;
import android.net.Uri;
import android.view.ContextMenu.ContextMenuInfo;
import android.widget.AdapterView.AdapterContextMenuInfo;

import com.mx.garralia.AppConfig;
import com.mx.garralia.addons.AddonMenuListener;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MxMenuInflater;
import com.mx.braretro.MxMenuItem;

final class SkinContextMenuListener implements AddonMenuListener {

	private OfficialSkinViewWrapper skinWrapper;
	
	SkinContextMenuListener(OfficialSkinViewWrapper sw) {
		skinWrapper = sw;
	}

	@Override
	public final boolean onCreateMxContextMenu(ContextMenuView menuView,
			ContextMenuInfo menuInfo) {
		if (menuInfo != null) {
			// The menu info is cast to AdapterContextMenuInfo; any other type throws
			// ClassCastException.
			AdapterContextMenuInfo adapterMenuInfo = (AdapterContextMenuInfo) menuInfo;

			if (adapterMenuInfo != null
					&& adapterMenuInfo.targetView.getTag() != null) {
				SkinItem item = (SkinItem) adapterMenuInfo.targetView.getTag();

				if (!item.packageName.equals(AppConfig.packageName)) {
					MxMenuInflater inflater = new MxMenuInflater(
							skinWrapper.activity);
					inflater.inflate(R.xml.skin_contextmenu, menuView);
				}
			}
		}
		// Returns true even when nothing was inflated.
		return true;
	}

	@Override
	public final void onMxMenuItemClick(MxMenuItem menuItem, ContextMenuInfo menuInfo) {
		AdapterContextMenuInfo adapterMenuInfo = (AdapterContextMenuInfo) menuInfo;
		if (adapterMenuInfo != null
				&& adapterMenuInfo.targetView.getTag() != null) {
			SkinItem skItem = (SkinItem) adapterMenuInfo.targetView.getTag();
			switch (menuItem.getCommandId()) {
			case R.id.skin_uninstall: {
				// ACTION_DELETE with a "package:" uri built from the item's package name asks the
				// system to uninstall that package.
				Uri packageURI = Uri.parse("package:"
						+ skItem.packageName);
				Intent uninstallIntent = new Intent(
						Intent.ACTION_DELETE, packageURI);
				skinWrapper.activity.startActivity(uninstallIntent);
				break;
			}
			// Any other command id is ignored.
			default: {
				break;
			}
			}
		}
	}

}
