/*
 * Handles clicks on the action button of a store row, reading the SkinItem from the row's tag.
 * Items marked needDownload start an apk download through DownloadManager, other items are applied
 * as the skin, and the store list is refreshed in both cases.
 */
package com.mx.garralia.skincenter;

import android.view.View;

import com.mx.garralia.AppConfig;
import com.mx.garralia.download.DownloadManager;
import com.mx.garralia.free.mx200000008316.R;

final class SkinItemActionListener implements View.OnClickListener {

	private MxSkinStoreClientView.ReOfficalSKinItemView itemView;
	
	SkinItemActionListener(MxSkinStoreClientView.ReOfficalSKinItemView rosv) {
		itemView = rosv;
	}

	@Override
	public final void onClick(View v) {
		SkinItem skItem = (SkinItem) itemView.getTag();
		if (skItem != null) {
			if (skItem.needDownload) {
				// download
				itemView.storeView.showToastMessage(itemView.storeView.getResources()
						.getString(R.string.start_download_tip));
				AppConfig.getInstance();
				// The url has its parameters replaced by AppConfig, and the file is named from
				// name plus version, so "Blue" and "2" give "Blue2.apk".
				String downloadUrl = AppConfig.replaceUrlParams(skItem.downloadUrl);
				DownloadManager.startDownload(itemView.storeView.getActivity(),
						downloadUrl,
						skItem.name + skItem.version + ".apk", 3,
						false, false);
				// Turns the button off once the download has started.
				itemView.actionButton
						.setClickable(false);
			} else {
				MxSkinStoreClientView.applySkin(itemView.storeView, skItem);
			}

			itemView.storeView.adapter.notifyDataSetChanged();
		}
	}

}
