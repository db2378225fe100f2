package com.mx.garralia.clientviews;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MxMenuItem;

final class BrowserViewIndexListView extends BrowserClientViewListView
{
	private BrowserClientViewIndex indexView;
	
	BrowserViewIndexListView(BrowserClientViewIndex index, Context con)
	{
		super(con);
		this.indexView = index;
	}
	
	@Override
	public final void onMxMenuItemClick(MxMenuItem paramMxMenuItem, ContextMenu.ContextMenuInfo contextMenuInfo)
	{
		// The cast assumes the menu came from an AdapterView, which gives the position of the
		// long-pressed row.
		AdapterView.AdapterContextMenuInfo localAdapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
		this.indexView.showToastMessage("you click menu item " + localAdapterContextMenuInfo.position);
	}
	
	@Override
	public final boolean onCreateMxContextMenu(ContextMenuView paramContextMenuView, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo)
	{
		// Both items are fixed; onMxMenuItemClick does not check which one was chosen.
		paramContextMenuView.addItem("item1-1", 0x3e8);
		paramContextMenuView.addItem("item2-2", 0x3e9);
		return true;
	}
	
	@Override
	public final void openView(String name)
	{
		String url = "mx://views/" + name;
		this.indexView.showToastMessage(url);
		this.indexView.openNewUrl(url);
	}
	
}
