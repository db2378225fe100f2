/*
 * Builds and handles the long-press menu of the history list. The menu depends on whether the
 * pressed row is in the last-opened group, which the adapter places under a header at position 0
 * and whose size is lastOpenedCount. Header rows have id -1 and get no items. A menu click opens
 * the row's URL, deletes its history record, adds it as a quick dial entry, or opens
 * BookmarkActivity with its title and URL.
 */
package com.mx.garralia.clientviews;

import android.content.Intent;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mx.garralia.bookmark.BookmarkActivity;
import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.navigation.QuickDialDbWrapper;
import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MxContextMenuListener;
import com.mx.braretro.MxMenuInflater;
import com.mx.braretro.MxMenuItem;

final class HistoryContextMenuListener implements MxContextMenuListener
{
	private MxHistoryClientView historyView;
	
	HistoryContextMenuListener(MxHistoryClientView sender)
	{
		this.historyView = sender;
	}
	
	@Override
	public final boolean onCreateMxContextMenu(ContextMenuView paramContextMenuView, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo)
	{
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)paramContextMenuInfo;
		// getItemId returns -1 for both group header rows, so they stop here with no menu items
		// added.
		if(adapterMenuInfo.id == -1L)
			return true;
		
		MxMenuInflater menuInflater = new MxMenuInflater(historyView.getContext());
		// With a count of 3, rows 1 to 3 are last-opened records and get history_contextmenu2, row
		// 4 is the second header, and rows from 5 on get history_contextmenu; with a count of 0
		// every row gets history_contextmenu.
		if(historyView.lastOpenedCount == 0)
			menuInflater.inflate(R.xml.history_contextmenu, paramContextMenuView);
		else if(adapterMenuInfo.position > historyView.lastOpenedCount)
			menuInflater.inflate(R.xml.history_contextmenu, paramContextMenuView);
		else
			menuInflater.inflate(R.xml.history_contextmenu2, paramContextMenuView);
		
		return true;
	}
	
	@Override
	public final void onMxMenuItemClick(MxMenuItem paramMxMenuItem, ContextMenu.ContextMenuInfo contextMenuInfo)
	{
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
		switch(paramMxMenuItem.getCommandId())
		{
			case R.id.open_new_tab_in_url:
			{
				// The URL is read from the row's view rather than the cursor, so it is whatever
				// bindRecord last displayed; an empty URL is ignored.
				CharSequence url = ((TextView)adapterMenuInfo.targetView.findViewById(R.id.history_url)).getText();
				if(!TextUtils.isEmpty(url))
					this.historyView.openNewUrl(url.toString(), true);
				break;
			}
			case R.id.history_delete:
			{
				// The menu info id is the record's _id from the adapter, so only the pressed
				// record is deleted; a result of 0 rows still reloads and shows the toast.
				int result = BrowserDatabase.getInstance().getCurrentDatabase().delete("history", "_id=?", new String[]{Long.toString(adapterMenuInfo.id)});
				if(result >= 0)
				{
					this.historyView.reload();
					this.historyView.showToastMessage(this.historyView.getActivity().getString(R.string.history_delete));
				}
				break;
			}
			case R.id.add_quick_open:
			{
				// The cast relies on the adapter building every row as a HistoryItemView.
				HistoryItemView hiView = (HistoryItemView)adapterMenuInfo.targetView;
				QuickDialDbWrapper.addQuickDial(this.historyView.getContext(), hiView.titleView.getText().toString(), hiView.urlView.getText().toString());
				break;
			}
			case R.id.add_to_bookmark:
			{
				CharSequence url = ((TextView)adapterMenuInfo.targetView.findViewById(R.id.history_url)).getText();
				CharSequence title = ((TextView)adapterMenuInfo.targetView.findViewById(R.id.history_title)).getText();
				// The row's URL and title go in the url and title extras, with the boolean extra
				// new set to true.
				Intent intent = new Intent();
				intent.setClass(this.historyView.getActivity(), BookmarkActivity.class);
				intent.putExtra("new", true);
				intent.putExtra("url", url);
				intent.putExtra("title", title);
				this.historyView.getActivity().startActivity(intent);
				break;	
			}
		}
	}
	
}
