/*
 * Builds a fixed list of three screens in the constructor, and the list opens the tapped one.
 */
package com.mx.garralia.clientviews;

import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.TabEventListener2;
import com.mx.garralia.navigation.MxHomeView;
import com.mx.braretro.MxActivity;

/**
 * Index of the local screens that open as mx://views/&lt;class name&gt;; a tap opens the chosen one.
 */
public class BrowserClientViewIndex extends MxBrowserClientView
{
	private BrowserViewIndexListView listView;
	
	public BrowserClientViewIndex(MxActivity activity, TabEventListener2 listener)
	{
		super(activity, listener);
		mUrl = "mx://views";
		listView = new BrowserViewIndexListView(this, activity);
		// The list shows the classes in the order they are added here.
		listView.viewClasses.add(MxHomeView.class);
		listView.viewClasses.add(MxHistoryClientView.class);
		listView.viewClasses.add(DesktopAPPClientView.class);
		// The adapter was attached in the list's constructor before these classes were added, so
		// it is told to redraw.
		listView.adapter.notifyDataSetChanged();
		setContentView(listView);
	}
	
	@Override
	protected void doLoadUrl(String url)
	{
	}
}
