package com.mx.garralia.skincenter;

import android.view.View;
import android.widget.AdapterView;

/**
 * The "add" cell and the built-in picture take the long press, so they get no context menu;
 * the other cells leave it to the grid's menu.
 */
final class DiyItemLongClickListener implements AdapterView.OnItemLongClickListener {

	private DiySkinView diyView;

	DiyItemLongClickListener(DiySkinView dsv) {
		diyView = dsv;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		DiySkinItem item = (DiySkinItem) view.getTag();
		// Returning true consumes the press. The null check must come before reading source,
		// because the "add" cell has no item.
		return item == null || item.source == DiySkinItem.SOURCE_DEFAULT;
	}
}
