package com.mx.garralia.clientviews;

import android.content.Context;

import com.mx.braretro.MxListView;

import java.util.ArrayList;
import java.util.List;

/**
 * List of view classes shown by simple name; a tap hands the class name to openView.
 */
abstract class BrowserClientViewListView extends MxListView
{
	/**
	 * Classes in list order; positions of the list index into it.
	 */
	final List viewClasses = new ArrayList();
	final ClassNameListAdapter adapter;
	
	BrowserClientViewListView(Context con)
	{
		super(con);
		// The adapter shares viewClasses, so later additions show after notifyDataSetChanged.
		adapter = new ClassNameListAdapter(this, con, viewClasses);
		setAdapter(adapter);
		setOnItemClickListener(new BrowserListItemClickListener(this));
	}
	
	/**
	 * Receives the class name of the tapped row.
	 */
	abstract void openView(String name);
}
