/*
 * Shows a list of Class objects as rows in a list view, one plain TextView per row holding the
 * class name without its package.
 */
package com.mx.garralia.clientviews;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public final class ClassNameListAdapter extends BaseAdapter {
	private List classes;
	private Context context;
	private BrowserClientViewListView listView;
	
	public ClassNameListAdapter(BrowserClientViewListView listView, Context context, List classes) {
		this.listView = listView;
		this.classes = classes;
		this.context = context;
	}
	
    public int getCount() {
    	return classes.size();
    }
    
    /**
     * Returns the boxed position, not the stored Class, so callers must index the list themselves
     * to get the class.
     */
    public Object getItem(int position) {
    	return position;
    }
    
    public long getItemId(int position) {
    	return position;
    }
    
    /**
     * A new TextView is built on every call and convertView is ignored; every element must be a
     * Class or the cast throws.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	TextView tv = new TextView(context);
    	Class clz = (Class)classes.get(position);
    	
    	String name = clz.getName();
    	// Keeps only the text after the last dot, so java.util.List becomes List; a name with no
    	// dot is shown whole.
    	int index = name.lastIndexOf('.');
    	if (index >= 0) {
    		name = name.substring(index+1);
    	}
    	tv.setText(name);
    	tv.setHeight(40);
    	tv.setGravity(Gravity.CENTER_VERTICAL);
    	
    	return tv;
    }
}
