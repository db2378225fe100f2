/*
 * Handles a tap on a download list item. The view's DownloadItemTag gives the row id, and the
 * row's control, status, _data and supportrange are read. Status then picks the action: a retry
 * through DownloadAdapter, a restart or control change through DownloadController, or a request to
 * confirm a restart. The cursor is closed afterwards on every path, and an empty result does
 * nothing.
 */
package com.mx.garralia.download;

import android.content.ContentUris;
import android.database.Cursor;
import android.view.View;

final class DownloadItemClickListener implements View.OnClickListener {
	private DownloadAdapter adapter;

	DownloadItemClickListener(DownloadAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View v) {
		DownloadItemTag tag = (DownloadItemTag) v.getTag();
		int id = tag.downloadId;
		String currentId = "current id:" + String.valueOf(id);
		Cursor cursor = adapter.context.getContentResolver().query(
				ContentUris.withAppendedId(DownloadProvider.contentUri, id),
				new String[] { "control",
				"status", "_data",
				"supportrange" }, null,
				null, null);
		if ((cursor != null) && (cursor.moveToFirst())) {
			int colControl = cursor
					.getColumnIndex("control");
			int colStatus = cursor
					.getColumnIndex("status");
			int colFileName = cursor
					.getColumnIndex("_data");
			int colSupportRange = cursor
					.getColumnIndex("supportrange");
			int control = cursor.getInt(colControl);
			int status = cursor.getInt(colStatus);
			int supportRange = cursor.getInt(colSupportRange);
			// Status 200 to 299 takes no action; 400 to 599 are retried with the stored file name.
			if ((status < 200) || (status >= 300)) {
				if ((status >= 400) && (status < 600)) {
					String filename = cursor.getString(colFileName);
					DownloadAdapter.retryFailedDownload(adapter,
							id, filename);
				} else if ((status == 700) || (status == 0)) {
					String filename = cursor.getString(colFileName);
					DownloadController.restartDownload(
							adapter.context, id, control, supportRange, filename);

				} else {
					String _name = "supportrange = " + supportRange;
					// For other statuses, control flips between 0 and 1; control 0 without range
					// support asks for confirmation instead.
					if (control == 0) {
						if (supportRange == 0) {
							// cannot resume without range support
							String filename = cursor.getString(colFileName);
							DownloadAdapter.confirmRestartDownload(
									adapter, id, filename);

						} else {
							DownloadController.setDownloadControl(
									adapter.context, id, 1);

						}
					} else if (control == 1) {
						DownloadController.setDownloadControl(
								adapter.context, id, 0);
					}
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
	}
}
