/*
 * When clicked, passes the skin item's linkUrl to the store view's openNewUrl.
 */
package com.mx.garralia.skincenter;

import android.view.View;

final class SkinUrlClickListener implements View.OnClickListener {

	 SkinUrlClickListener(SkinStoreAdapter adapter,
			SkinItem skinItem) {
		holder = adapter;
		skin = skinItem;
	}

	@Override
	public final void onClick(View clickedView) {
		// Opens the skin's link in the current tab.
		holder.storeView.openNewUrl(skin.linkUrl);
	}

	private SkinStoreAdapter holder;
	private SkinItem skin;
}
