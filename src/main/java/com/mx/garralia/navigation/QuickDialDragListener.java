package com.mx.garralia.navigation;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * Told by the quick-dial grid when a dial is picked up and where it is dropped; a drop moves the
 * dial to the new place and shifts the dials between.
 */
final class QuickDialDragListener {

	final MxHomeView homeView;

	QuickDialDragListener(MxHomeView homeView) {
		this.homeView = homeView;
	}

	/**
	 * While a dial is dragged the page gestures stay off, so the drag does not switch tabs.
	 */
	final void onDragStart() {
		// Gestures stay off after this method returns.
		this.homeView.setCanPerformGesture(false);
	}

	/**
	 * The dials keep the set of position values they have; only the order of the rows over them
	 * changes.
	 */
	final void onDrop(int from, int to) {
		ArrayList ids = new ArrayList();
		ArrayList positions = new ArrayList();
		// The adapter's last item is not a dial row and is left out. Both from and to must be
		// below this count.
		int count = this.homeView.adapter.getCount() - 1;
		for (int i = 0; i < count; i++) {
			// The rows must come in position order for the reorder below to match the grid.
			Cursor item = (Cursor) this.homeView.adapter.getItem(i);
			ids.add(Integer.valueOf(item.getInt(item.getColumnIndex("_id"))));
			positions.add(Integer.valueOf(item.getInt(item.getColumnIndex("position"))));
		}
		// Example: ids [a,b,c,d] with positions [0,1,2,3] and a drop from 0 to 2 give [b,c,a,d]. b
		// then gets 0, c gets 1 and a gets 2, while d keeps 3.
		ids.add(to, ids.remove(from));
		for (int i = 0; i < count; i++) {
			ContentValues values = new ContentValues();
			values.put("position", (Integer) positions.get(i));
			QuickDialDbWrapper.updateQuickDialById(values, ((Integer) ids.get(i)).intValue());
		}
		// The grid re-reads the rows in their new order.
		this.homeView.refreshCursor();
	}
}
