/*
 * Grid adapter for the desktop app list: each cell shows an app's icon and title, taken from an
 * ImageRequestCache that belongs to this adapter. getView reuses the cell's holder, tags both
 * child views with the app's activity name and asks the cache for that entry. While the entry is
 * absent, the cell shows no icon and a loading string.
 */
package com.mx.garralia.clientviews;

import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.free.mx200000008316.R;

public final class DesktopAppGridAdapter extends BaseAdapter
{	
	private DesktopAppViewHolder viewHolder;
	private ImageRequestCache iconCache;
	private DesktopAPPClientView desktopView;
	
	public DesktopAppGridAdapter(DesktopAPPClientView sender)
	{
		desktopView = sender;
		// The cache keeps the desktop view, so background icon loads can read the same apps list
		// this adapter counts.
		iconCache = new ImageRequestCache(sender);
	}

	@Override
	public final int getCount()
	{
		return desktopView.apps.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return desktopView.apps.get(position);
	}

	@Override
	public final long getItemId(int pos)
	{
		// The id is the position itself, so ids change whenever the app list is reordered.
		return pos;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
    	// A cell is inflated only when no recycled view is offered; the holder is stored as the
    	// view's tag, so recycled cells skip findViewById.
    	if(convertView == null){  	
    		view = desktopView.inflater.inflate(R.layout.desktop_grid_item, null);
    		viewHolder = new DesktopAppViewHolder(desktopView);
    		viewHolder.titleView = (TextView)view.findViewById(R.id.item_title);  
    		viewHolder.iconView = (ImageView)view.findViewById(R.id.item_icon);
    		view.setTag(viewHolder);
    	}
    	else {
    		view = convertView;
    		viewHolder = (DesktopAppViewHolder)convertView.getTag();
    	}
    	
    	// The activity name is both the cache key and the tag on the cell's views, so comparing a
    	// tag shows which app a recycled cell now displays.
    	String key = ((ResolveInfo)desktopView.apps.get(position)).activityInfo.name;
    	viewHolder.iconView.setTag(key);
    	viewHolder.titleView.setTag(key);
    	AppEntry cache = iconCache.loadIcon(position, key);
    	// A null entry means the load is still pending; the cell shows a blank icon and the
    	// loading text until a later getView finds the entry.
    	if(cache == null){
    		viewHolder.iconView.setImageDrawable(null);
    		viewHolder.titleView.setText(desktopView.context.getResources().getString(R.string.desktop_app_loading));
    	}
    	else{
    		viewHolder.iconView.setImageDrawable(cache.icon);
    		viewHolder.titleView.setText(cache.title);
    	}
    	
		return view;
	}

}
