/*
 * getView passes cursor positions to CursorAdapter, which calls newView and bindView, and answers
 * the extra last position with a reused or new item view set to the add icon. bindView builds a
 * fresh DiySkinItem from the current row's columns and asks the controller for its thumbnail.
 */
package com.mx.garralia.skincenter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.mx.garralia.free.mx200000008316.R;

/**
 * Cells of the diyskin rows, followed by one "add" cell. Each row cell carries its DiySkinItem as
 * tag; the "add" cell has none.
 */
final class DiySkinCursorAdapter extends CursorAdapter {

	private DiySkinView diyView;

	DiySkinCursorAdapter(DiySkinView dsv, Context context, Cursor cursor) {
		// Flags 0 means no automatic requery and no content observer, so DiyHandler's changeCursor
		// is what refreshes the grid.
		super(context, cursor, 0);
		diyView = dsv;
	}

	@Override
	public final int getCount() {
		// For example, three rows give four cells, and an empty cursor gives just the add cell.
		return super.getCount() + 1;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A position equal to the row count is the add cell.
		if (position < super.getCount()) {
			return super.getView(position, convertView, parent);
		}
		// A recycled view may come from a row cell, so the tag, icon and both badges are reset
		// below.
		DiySkinItemView itemView = convertView instanceof DiySkinItemView ? (DiySkinItemView) convertView
				: new DiySkinItemView(diyView, diyView.activity);
		// DiyItemLongClickListener takes a null tag to mean the add cell.
		itemView.setTag(null);
		itemView.icon.setImageResource(R.drawable.plugins_ic_add);
		itemView.flag.setVisibility(View.GONE);
		itemView.recommend.setVisibility(View.GONE);
		return itemView;
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		return new DiySkinItemView(diyView, context);
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		DiySkinItemView itemView = (DiySkinItemView) view;
		DiySkinItem item = new DiySkinItem();
		item.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		item.imagePath = cursor.getString(cursor.getColumnIndexOrThrow("path"));
		item.thumbnailPath = cursor.getString(cursor.getColumnIndexOrThrow("thumbnailPath"));
		item.source = cursor.getInt(cursor.getColumnIndexOrThrow("source"));
		item.isSelected = cursor.getInt(cursor.getColumnIndexOrThrow("isSelected")) != 0;
		item.downloadState = cursor.getInt(cursor.getColumnIndexOrThrow("downloadState"));
		itemView.setTag(item);
		// When there is no thumbnail yet, or it fails to decode, the default skin icon is shown
		// instead.
		Bitmap thumbnail = diyView.controller.getThumbnail(item);
		if (thumbnail != null) {
			itemView.icon.setImageBitmap(thumbnail);
		} else {
			itemView.icon.setImageResource(R.drawable.skin_icon_default);
		}
		itemView.flag.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
		itemView.recommend.setVisibility(item.source == DiySkinItem.SOURCE_RECOMMEND ? View.VISIBLE : View.GONE);
	}
}
