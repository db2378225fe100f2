/*
 * Builds one fixed-size snapshot cell per open tab for the switcher's gallery, reusing recycled
 * cells where it can.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.braretro.ClientView;

/**
 * The open tabs of the window switcher, each shown as a snapshot cell.
 */
final class MultiWindowAdapter extends ArrayAdapter<ClientView> {
	MultiWindowAdapter(MultiWindows windows, Context context) {
		// Resource id 0: getView builds the cells itself.
		super(context, 0);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		MultiWindows$MultiWindowItemView view;
		// Only a recycled cell of the item-view type is reused. Anything else is replaced by a new
		// cell sized from the width and height dimension resources.
		if (convertView instanceof MultiWindows$MultiWindowItemView) {
			view = (MultiWindows$MultiWindowItemView) convertView;
		} else {
			view = new MultiWindows$MultiWindowItemView(getContext());
			view.setLayoutParams(new Gallery.LayoutParams(
					getContext().getResources().getDimensionPixelSize(R.dimen.multiwindow_item_width),
					getContext().getResources().getDimensionPixelSize(R.dimen.multiwindow_item_height)));
		}
		// Rebinds on every call, since a recycled cell would otherwise still show the tab it held
		// before.
		view.setTab(getItem(position));
		return view;
	}
}
