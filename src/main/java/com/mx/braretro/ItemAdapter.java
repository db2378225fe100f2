package com.mx.braretro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * Adapter whose item views are created by the owning menu.
 */
public final class ItemAdapter extends ArrayAdapter<MxMenuItem> {
	private PopupMenuBase owner;

	public ItemAdapter(PopupMenuBase menu) {
		// Resource id 0 is passed because getView never inflates a layout itself.
		super(menu.context, 0);
		this.owner = menu;
	}

	@Override
	public final View getView(final int position, final View convertView,
			final ViewGroup parent) {
		// Views are not recycled; convertView is ignored and the owner builds each row.
		return this.owner.inflateView(position);
	}
}
