/*
 * Adds a delete entry to the grid's context menu for rows whose view carries a tag, and when that
 * entry is picked removes the item's database row, its image and thumbnail files and, if the item
 * was the selected one, the stored picture choice. The DiySkinView given to the constructor
 * supplies both the activity used for strings, preferences and broadcasts and the handler that is
 * sent an empty message once the deletion is done. Both callbacks assume the tag of the target
 * view is a DiySkinItem.
 */
package com.mx.garralia.skincenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ContextMenu.ContextMenuInfo;
import android.widget.AdapterView.AdapterContextMenuInfo;

import com.mx.garralia.addons.AddonMenuListener;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MxMenuItem;

import java.io.File;

/**
 * Context menu of the DIY grid: deletes a picture, its files and its row.
 */
final class QuickDialHolder implements AddonMenuListener {

	/**
	 * Owning view; it is read for its activity and its handler on every menu action, so it must be
	 * set before the menu is shown.
	 */
	private DiySkinView diyView;

	QuickDialHolder(DiySkinView dsv) {
		diyView = dsv;
	}

	@Override
	public final boolean onCreateMxContextMenu(ContextMenuView menuView, ContextMenuInfo menuInfo) {
		AdapterContextMenuInfo adapterMenuInfo = (AdapterContextMenuInfo) menuInfo;
		// Rows without a tag get no delete entry, so the click handler never sees a pick on them
		// from this menu.
		if (adapterMenuInfo != null && adapterMenuInfo.targetView.getTag() != null) {
			menuView.addItem(diyView.activity.getString(R.string.sc_delete_diy_skin), R.id.skin_uninstall);
		}
		return true;
	}

	@Override
	public final void onMxMenuItemClick(MxMenuItem menuItem, ContextMenuInfo menuInfo) {
		AdapterContextMenuInfo adapterMenuInfo = (AdapterContextMenuInfo) menuInfo;
		// The same null and tag check as in onCreateMxContextMenu guards the cast below, since any
		// other command, a missing menuInfo or an untagged row ends here.
		if (menuItem.getCommandId() != R.id.skin_uninstall || adapterMenuInfo == null
				|| adapterMenuInfo.targetView.getTag() == null) {
			return;
		}
		DiySkinItem item = (DiySkinItem) adapterMenuInfo.targetView.getTag();
		// The row is deleted first; the file deletes that follow ignore their boolean result, so a
		// missing file leaves the row removed anyway.
		DiySkinDao.deleteById(item.id);
		if (item.imagePath != null) {
			new File(item.imagePath).delete();
		}
		if (item.thumbnailPath != null) {
			new File(item.thumbnailPath).delete();
		}
		// The wallpaper in use loses its picture and falls back to the DIY skin's own background.
		if (item.isSelected) {
			SharedPreferences.Editor editor = diyView.activity.getSharedPreferences("skin", Context.MODE_PRIVATE).edit();
			editor.putString("diy_skin_pic", "");
			// commit writes synchronously, so the cleared value is stored before the broadcast
			// goes out and a receiver reading the preference sees it.
			editor.commit();
			diyView.activity.sendBroadcast(new Intent("skin_broadcast"));
		}
		// The message comes from obtainMessage with no arguments, so its what is 0; it is sent in
		// every path that reaches this point, selected or not.
		diyView.handler.sendMessage(diyView.handler.obtainMessage());
	}
}
