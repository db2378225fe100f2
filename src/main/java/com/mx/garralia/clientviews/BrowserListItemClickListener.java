/*
 * Opens the view class behind a tapped list row: the row position indexes viewClasses, and that
 * class's fully qualified name is passed to openView.
 */
package com.mx.garralia.clientviews;

import android.view.View;
import android.widget.AdapterView;

final class BrowserListItemClickListener implements AdapterView.OnItemClickListener
{
	private BrowserClientViewListView listView;
	
	BrowserListItemClickListener(BrowserClientViewListView lv)
	{
		this.listView = lv;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		// Position maps straight onto viewClasses, so the list must hold one class per row in the
		// same order.
		this.listView.openView(((Class<?>) this.listView.viewClasses.get(arg2)).getName());
	}	
}
