/*
 * Popup menu that lists its visible items in a ListView. The constructor inflates the layout and
 * wires the adapter and click listener. buildItems refills the adapter from the item list, and for
 * each row the adapter asks inflateView, which returns the item object itself sized to the menu's
 * row height.
 */
package com.mx.braretro;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.mx.garralia.free.mx200000008316.R;

import java.util.ArrayList;

/**
 * Context menu that shows its visible items in a list.
 */
public class ContextMenuView extends PopupMenuBase {
	private Context context2;
	private boolean ready = false;

	public ContextMenuView(final ViewGroup runner,
			final MxMenuItemClickListener loist, final int alpha) {
		super(runner, loist, alpha);
		this.context2 = runner.getContext();
		this.ready = false;
		final View v = View.inflate(this.context2, R.layout.context_menu_view,
				null);
		final ListView grid = (ListView) v
				.findViewById(R.id.context_menu_grid_view);
		grid.setOnItemClickListener(new MxMenuAdapterClickListener(this));
		setContentView(v);
		grid.setAdapter(this.adapter);
	}

	@Override
	public final void clear() {
	}

	@Override
	public final MxMenuItem createItem() {
		return new MxMenuItemImpl(this.context2, R.layout.context_menu_item,
				R.id.context_menu_item_title, R.id.context_menu_item_icon);
	}

	@Override
	public final void buildItems() {
		// Auto-notify is turned off so that the clear and the adds cause one refresh at the end.
		// ArrayAdapter's notifyDataSetChanged also turns auto-notify back on.
		this.adapter.setNotifyOnChange(false);
		this.adapter.clear();
		for (final MxMenuItem pmi : (ArrayList<MxMenuItem>) this.items) {
			// Hidden items stay in the item list but get no row, so row positions count only
			// visible items.
			if (pmi.isVisible()) {
				this.adapter.add(pmi);
			}
		}
		this.adapter.notifyDataSetChanged();
	}

	protected void onItemAdded(MxMenuItem item) {

	}

	@Override
	public final View inflateView(int position) {
		// Rows are the item objects themselves, so every item in the adapter must have come from
		// createItem. The row is looked up from the position alone.
		final MxMenuItemImpl mi = (MxMenuItemImpl) this.adapter
				.getItem(position);

		// Rows fill the list's width and take their height from the context_menu_item_height
		// dimension, truncated to whole pixels.
		final AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				(int) this.context2.getResources().getDimension(
						R.dimen.context_menu_item_height));
		mi.setLayoutParams(lp);
		return mi;

	}
}
