/*
 * Handles taps in the official skin list, reading the adapter and activity of the
 * OfficialSkinViewWrapper it was built with.
 */
package com.mx.garralia.skincenter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.MxBrowserActivity;

/**
 * The last item opens the skin store, any other item applies its skin.
 */
final class OfficialSkinItemClickListener implements AdapterView.OnItemClickListener {

	private OfficialSkinViewWrapper skinWrapper;
	
	OfficialSkinItemClickListener(OfficialSkinViewWrapper sw) {
		skinWrapper = sw;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The store entry is matched by position: with 5 items, position 4 opens the store.
		if (position == skinWrapper.adapter.getCount() - 1) {
			Intent intent = new Intent("com.mx.garralia.OPEN_CURRENT");
			intent.setData(Uri.parse("mx://skstore"));
			intent.putExtra("appid", "com.mx.garralia.local");
			intent.setClassName(skinWrapper.activity, MxBrowserActivity.class.getName());
			skinWrapper.activity.startActivity(intent);
		} else {
			// The SkinItem comes from the tag that the adapter set on the tapped view; a null tag
			// skips applying a skin.
			SkinItem selectItem = (SkinItem) view.getTag();
			if (selectItem != null)
				OfficialSkinViewWrapper.applySkin(skinWrapper, selectItem);

			// The list is refreshed even when no skin was applied.
			skinWrapper.adapter.notifyDataSetChanged();
		}
	}

}
