/*
 * The action is chosen from the clicked view's tag, not its position, so the adapter must tag each
 * cell with its DiySkinItem and leave the add cell untagged.
 */
package com.mx.garralia.skincenter;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;

/**
 * The "add" cell offers camera or gallery; a recommended picture not yet downloaded offers its
 * download; any other cell becomes the wallpaper.
 */
final class DiyItemClickListener implements AdapterView.OnItemClickListener {

	private DiySkinView diyView;

	DiyItemClickListener(DiySkinView dsv) {
		diyView = dsv;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DiySkinItem item = (DiySkinItem) view.getTag();
		// A missing tag marks the add cell.
		if (item == null) {
			DiySkinView.chooseSource(diyView);
		} else if (item.source == DiySkinItem.SOURCE_RECOMMEND
				&& item.downloadState != DiySkinItem.STATE_DOWNLOADED) {
			DiySkinView.confirmPicDownload(diyView, item);
		} else {
			DiySkinView.selectSkin(diyView, item);
			// The DIY skin package styles the windows for a picture background; it is offered
			// while it is not installed.
			try {
				// getPackageInfo throws when the package is absent, and that is the only path to
				// the offer; if the package is installed, nothing more happens.
				diyView.activity.getPackageManager().getPackageInfo("com.mx.garralia.skin.diy", 0);
			} catch (PackageManager.NameNotFoundException e) {
				DiySkinView.confirmSkinDownload(diyView);
			}
		}
	}
}
