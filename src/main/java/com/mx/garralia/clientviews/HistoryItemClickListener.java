/*
 * Opens a tapped history record's URL through the history view. The URL comes from the row's
 * history_url text view, and a row is ignored if its id is -1, which the adapter gives its group
 * headers, or if its URL text is empty.
 */
package com.mx.garralia.clientviews;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mx.garralia.free.mx200000008316.R;

final class HistoryItemClickListener implements AdapterView.OnItemClickListener
{
	private MxHistoryClientView historyView;
	
	HistoryItemClickListener(MxHistoryClientView sender)
	{
		this.historyView = sender;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
	{
		TextView urlView = (TextView)paramView.findViewById(R.id.history_url);
		CharSequence url = urlView.getText();
		// Header rows hide the URL view but keep its old text, so the id check is what reliably
		// skips them.
		if ((!TextUtils.isEmpty(url)) && (paramLong != -1L))
			historyView.openNewUrl(url.toString(), true);
	}
}
