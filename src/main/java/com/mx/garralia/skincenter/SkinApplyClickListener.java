/*
 * On a click, shows the given animation view, applies the skin through
 * MxSkinStoreClientView.applySkin, and redraws the store adapter so the change is visible.
 */
package com.mx.garralia.skincenter;

import android.view.View;

final class SkinApplyClickListener implements View.OnClickListener {

	 SkinApplyClickListener(SkinStoreAdapter skinAdapter, View animationView,
			SkinItem skinItem) {
		holder = skinAdapter;
		view = animationView;
		skin = skinItem;
	}

	@Override
	public final void onClick(View clickedView) {
		view.setVisibility(View.VISIBLE);
		MxSkinStoreClientView.applySkin(holder.storeView, skin);
		holder.storeView.adapter.notifyDataSetChanged();
	}

	private SkinStoreAdapter holder;
	private View view;
	private SkinItem skin;
}
