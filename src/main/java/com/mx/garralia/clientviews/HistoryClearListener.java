/*
 * Dialog handler that deletes every row of the history table, then clears the last-opened count
 * and reloads the history view.
 */
package com.mx.garralia.clientviews;

import android.content.DialogInterface;

import com.mx.garralia.BrowserDatabase;

final class HistoryClearListener implements DialogInterface.OnClickListener
{
	private MxHistoryClientView historyView;
	
	HistoryClearListener(MxHistoryClientView sender)
	{
		this.historyView = sender;
	}
	
	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		// delete returns the number of rows removed, so clearing an already empty table still
		// resets the count and reloads.
		if (BrowserDatabase.getInstance().getCurrentDatabase().delete("history", null, null) >= 0)
		{
			// The count is cleared before reload, so the adapter drops its group headers for
			// records that no longer exist.
			historyView.adapter.historyView.lastOpenedCount = 0;
			historyView.reload();
		}
	}

}
