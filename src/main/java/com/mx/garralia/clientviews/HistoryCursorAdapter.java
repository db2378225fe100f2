/*
 * Adapts a history cursor to a list that can split the records into two groups, each under a
 * header row. swapCursor counts how many leading rows have status bit 2 set and stores that count
 * in the view's lastOpenedCount. getCount, getItemId and getView all use the count to map list
 * positions to cursor rows, with headers at position 0 and at count plus 1. Header rows are
 * disabled, have id -1 and use the group background; record rows show a title, URL, visit time and
 * favicon.
 */
package com.mx.garralia.clientviews;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mx.garralia.free.mx200000008316.R;

final class HistoryCursorAdapter extends BaseAdapter
{	
	final MxHistoryClientView historyView;
	
	private Cursor cursor;
	/**
	 * Column indexes are looked up once per cursor in swapCursor and reused for every bind.
	 */
	private int idColumn;
	private int statusColumn;
	private int titleColumn;
	private int urlColumn;
	private int lastVisitColumn;
	private int faviconColumn;
	/**
	 * One span instance styles both group titles.
	 */
	private TextAppearanceSpan groupTitleSpan;
	
	HistoryCursorAdapter(MxHistoryClientView sender)
	{
		this.historyView = sender;
		this.groupTitleSpan = new TextAppearanceSpan(this.historyView.getContext(), R.style.history_group_title);
	}

	public HistoryCursorAdapter swapCursor(Cursor paramCursor)
	{
		// Passing the current cursor again does nothing, so the recount and the change
		// notification happen only when the cursor changes.
		if(this.cursor != paramCursor)
		{
			this.cursor = paramCursor;
			// A null cursor keeps the old column indexes; the count below then stays 0.
			if(this.cursor != null)
			{
				this.idColumn = this.cursor.getColumnIndex("_id");
				this.statusColumn = this.cursor.getColumnIndex("status");
				this.titleColumn = this.cursor.getColumnIndex("title");
				this.urlColumn = this.cursor.getColumnIndex("url");
				this.lastVisitColumn = this.cursor.getColumnIndex("last_visit");
				this.faviconColumn = this.cursor.getColumnIndex("favicon");
			}
			// count the leading rows flagged as last opened
			int lastVisitedCount = 0;
			boolean isVisited = true;
			// The loop stops at the first row without bit 2, so only the leading run counts:
			// statuses 2, 3, 0, 2 give a count of 2.
			if(paramCursor != null && paramCursor.moveToFirst())
			{
				do
				{
					isVisited = (paramCursor.getInt(this.statusColumn) & 2) == 2;
					if(isVisited)
						lastVisitedCount += 1;
				}while((isVisited == true) && (paramCursor.moveToNext()));
			}
			// The count is kept on the view so the click and menu listeners use the same grouping
			// as the adapter.
			historyView.lastOpenedCount = lastVisitedCount;
			notifyDataSetChanged();
		}
		
		return this;
	}
	
	public Cursor getCursor()
	{
		return this.cursor;
	}
	
	/**
	 * Rows are not exposed as objects; the listeners read row data from the row views and from
	 * getItemId.
	 */
	@Override
	public Object getItem(int paramInt)
	{
		return null;
	}
	
	@Override
	public long getItemId(int paramInt)
	{
		Cursor localCursor = this.cursor;
		int i = this.historyView.lastOpenedCount;
		// With a count of 3, positions 0 and 4 are headers and give -1, positions 1 to 3 map to
		// cursor rows 0 to 2, and position 5 maps to row 3.
		if(i > 0)
		{
			if((paramInt == 0) || (paramInt == i + 1))
				paramInt = -1;
			else if(paramInt <= i)
				paramInt -= 1;
			else if(paramInt > i + 1)
				paramInt -= 2;
			else
				paramInt = -1;
		}
		
		// A negative or out-of-range row returns -1, the same id the headers get.
		if((paramInt >= 0) && (localCursor.moveToPosition(paramInt)))
			return localCursor.getLong(this.idColumn);
		
		return -1;
	}
	
	@Override
	public int getCount()
	{
		int itemSize = 0;
		Cursor localCursor = this.cursor;
		int i = this.historyView.lastOpenedCount;
		if(localCursor != null)
		{
			itemSize = localCursor.getCount();
			// One header is added for the last-opened group, and a second only if ordinary records
			// follow: 5 rows with a count of 3 give 7 list entries, while 3 rows that are all
			// flagged give 4.
			if(i > 0)
			{
				if(i < itemSize)
					itemSize += 2;
				else
					itemSize++;
			}
		}
		return itemSize;
	}
	
	@Override
	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
	{
		// Rows are reused whatever they showed before; bindRecord and bindGroupTitle each set
		// visibility, enabled state and background, so a recycled header can become a record and
		// back.
		if(paramView == null)
		{
			paramView = new HistoryItemView(historyView, historyView.getContext());	
		}
		
		HistoryItemView localHistoryItemView = (HistoryItemView)paramView;
		Cursor localCursor = this.cursor;
		// A missing or closed cursor yields no row view.
		if((localCursor == null) || (localCursor.isClosed()))
			return null;
		
		int i = this.historyView.lastOpenedCount;
		if(i > 0)
		{
			if(paramInt == 0)
				bindGroupTitle(localHistoryItemView, historyView.getContext().getString(R.string.history_last_opened));
			else if(paramInt == i + 1)
				bindGroupTitle(localHistoryItemView, historyView.getContext().getString(R.string.history_default_name));
			else
			{
				// Positions 1 to count read cursor rows 0 to count-1; positions after the second
				// header skip both headers.
				if(paramInt <= i)
					localCursor.moveToPosition(paramInt - 1);
				else if(paramInt > i + 1)
					localCursor.moveToPosition(paramInt - 2);
				
				bindRecord(localHistoryItemView, localCursor);
			}
		}
		else
		{
			localCursor.moveToPosition(paramInt);
			bindRecord(localHistoryItemView, localCursor);
		}
		
		return localHistoryItemView;
	}
	
	private void bindRecord(HistoryItemView paramViewItem, Cursor paramCursor)
	{
		paramViewItem.faviconView.setVisibility(View.VISIBLE);
		paramViewItem.timeView.setVisibility(View.VISIBLE);
		paramViewItem.urlView.setVisibility(View.VISIBLE);
		paramViewItem.setEnabled(true);
		paramViewItem.setBackgroundDrawable(historyView.itemBackground);
		paramViewItem.titleView.setText(paramCursor.getString(this.titleColumn));
		String url = paramCursor.getString(this.urlColumn);
		paramViewItem.urlView.setText(url);
		long lastVisit = paramCursor.getLong(this.lastVisitColumn);
		
		String txtTime = null;
		// Visits from today show as a 24-hour kk:mm time, older ones as month and day.
		if(DateUtils.isToday(lastVisit))
		{
			txtTime = DateFormat.format("kk:mm", lastVisit).toString();
		}
		else
		{
			txtTime = DateFormat.format("MM-dd", lastVisit).toString();
		}
		paramViewItem.timeView.setText(txtTime);
		
		Bitmap icon = null;
		// A missing or undecodable favicon blob falls back to the default icon; decode exceptions
		// are swallowed so one bad blob does not break the list.
		try
		{
			byte[] blob = paramCursor.getBlob(this.faviconColumn);
			if (blob != null)
				icon = BitmapFactory.decodeByteArray(blob, 0, blob.length);
		}
		catch (Exception localException)
		{
			;
		}
		
		if(icon != null)
			paramViewItem.faviconView.setImageBitmap(icon);
		else
			paramViewItem.faviconView.setImageResource(R.drawable.default_icon);
	}
	
	private void bindGroupTitle(HistoryItemView paramViewItem, String paramString)
	{
		paramViewItem.setBackgroundDrawable(historyView.groupBackground);
		SpannableStringBuilder localSpannableStringBuilder = new SpannableStringBuilder(paramString);
		// The span covers the whole title, so the history_group_title style applies to every
		// character.
		localSpannableStringBuilder.setSpan(this.groupTitleSpan, 0, paramString.length(), 33);
		paramViewItem.titleView.setText(localSpannableStringBuilder);
		paramViewItem.titleView.setGravity(Gravity.LEFT);
		paramViewItem.faviconView.setVisibility(View.GONE);
		paramViewItem.timeView.setVisibility(View.GONE);
		paramViewItem.urlView.setVisibility(View.GONE);
		// Disabling the row marks it as a header and stops HistoryItemView from showing it as
		// pressed.
		paramViewItem.setEnabled(false);
	}
}
