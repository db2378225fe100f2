/*
 * Row view for the history list, inflated from the history_item layout with a fixed item height
 * and side padding taken from dimension resources. The adapter binds it directly through the
 * public favicon, title, time and URL views. It ignores press-state changes while disabled, so
 * disabled header rows never look pressed.
 */
package com.mx.garralia.clientviews;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.garralia.free.mx200000008316.R;

final class HistoryItemView extends RelativeLayout 
{
	@SuppressWarnings("unused")
	private MxHistoryClientView historyView;
	
	public ImageView faviconView;
	public TextView titleView;
	public TextView timeView;
	public TextView urlView;	
	
	public HistoryItemView(MxHistoryClientView sender, Context context) 
	{
		super(context);
		this.historyView = sender;
		
		inflate(getContext(), R.layout.history_item, this);
		int height = (int)getResources().getDimension(R.dimen.view_item_height);		
		// AbsListView.LayoutParams suit a view placed directly in a list; full width and the
		// item-height dimension give header and record rows the same size.
		setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height));
		int padLeft = (int)getResources().getDimension(R.dimen.paddingLeft);
		int padRight = (int)getResources().getDimension(R.dimen.paddingRight);
		setPadding(padLeft, 0, padRight, 0);
		setGravity(Gravity.CENTER_VERTICAL);	
		this.faviconView = (ImageView)findViewById(R.id.favicon);
		this.timeView = (TextView)findViewById(R.id.history_time);
		this.titleView = (TextView)findViewById(R.id.history_title);
		this.urlView = (TextView)findViewById(R.id.history_url);
	}
	
	@Override
	public void setPressed(boolean pressed) 
	{	    
	    // The adapter disables header rows, so skipping setPressed while disabled keeps touch
	    // feedback off them.
	    if(this.isEnabled()) 
	    {
	        super.setPressed(pressed);
	    }
	}
}
