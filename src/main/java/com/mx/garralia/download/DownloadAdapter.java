/*
 * Maps each row of the downloads table to a DownloadsItemView. The row's status and control values
 * choose the label, the button icon and the progress bar. The button's tag carries the row id,
 * which DownloadItemClickListener reads. The static helpers pick a failure message, queue a failed
 * row again through the content resolver, and ask before restarting a download.
 */
package com.mx.garralia.download;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.free.mx200000008316.R;

import java.io.File;

/**
 * Rows of the download list: name, state, size and speed, a progress bar behind the row and a
 * button that pauses, resumes or retries the download. A change in the rows refreshes the
 * activity unless it is paused.
 */
final class DownloadAdapter extends CursorAdapter {
	/**
	 * The activity that owns the list, used for the content resolver, for dialogs and for the
	 * refresh on change.
	 */
	final DownloadActivity context;

	DownloadAdapter(DownloadActivity activity, Cursor cursor) {
		super(activity, cursor);
		this.context = activity;
	}

	@Override
	public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
		return new DownloadsItemView(ctx, null);
	}

	@Override
	public void bindView(View view, Context ctx, Cursor cursor) {
		// The id is kept only for the action button's tag, so a tap acts on this row.
		int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
		int control = cursor.getInt(cursor.getColumnIndexOrThrow("control"));
		long total = cursor.getLong(cursor.getColumnIndexOrThrow("total_bytes"));
		long current = cursor.getLong(cursor.getColumnIndexOrThrow("current_bytes"));
		long lastSecond = cursor.getLong(cursor.getColumnIndexOrThrow("last_second_total_bytes"));
		String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
		// Title fallback: the stored title, then the file name of the _data path, then a generic
		// unknown-name string.
		if (title == null || title.length() == 0) {
			String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
			title = path != null ? new File(path).getName() : ctx.getString(R.string.download_unknown_filename);
		}

		((TextView) view.findViewById(R.id.download_item_title)).setText(title);

		// Bytes received so far, followed by "/total" when the total is known; an unknown total
		// stays at the table default of -1 and shows only the current count.
		String size = Formatter.formatFileSize(ctx, current);
		if (total > 0) {
			size = size + "/" + Formatter.formatFileSize(ctx, total);
		}
		int state;
		int action;
		// The checks run in order, so success and failure win whatever control holds. Running
		// needs status 192 together with control 0, and control 1 shows as paused. Anything else
		// shows as pending.
		if (DownloadProvider.isStatusSuccess(status)) {
			state = R.string.download_status_success;
			action = 0;
			// A finished row shows a single size: the total, or the received bytes when no total
			// was stored.
			size = Formatter.formatFileSize(ctx, total > 0 ? total : current);
		} else if (DownloadProvider.isStatusFailed(status)) {
			state = R.string.download_status_failed;
			action = R.drawable.c_menu_redownload;
		} else if (status == 192 && control == 0) {
			state = R.string.download_status_running;
			action = R.drawable.c_menu_download_pause;
			// last_second_total_bytes is the byte count one second earlier, so the difference is a
			// rate. For example, 300000 now against 200000 gives 100000 bytes, shown with "/s". A
			// count that went backwards is not shown.
			if (lastSecond > 0 && current >= lastSecond) {
				size = size + "  " + Formatter.formatFileSize(ctx, current - lastSecond) + "/s";
			}
		} else if (control == 1) {
			state = R.string.download_status_paused;
			action = R.drawable.c_menu_download_start;
		} else {
			state = R.string.download_status_pending;
			action = R.drawable.c_menu_download_start;
		}
		((TextView) view.findViewById(R.id.download_item_status)).setText(state);
		((TextView) view.findViewById(R.id.download_item_size)).setText(size);

		ImageView actionButton = (ImageView) view.findViewById(R.id.download_item_action);
		// Action 0 is used only for successful rows, which get no button.
		if (action == 0) {
			actionButton.setVisibility(View.GONE);
		} else {
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setImageResource(action);
			// A new tag and listener are set on each bind because list rows are reused for other
			// downloads.
			actionButton.setTag(new DownloadItemTag(this, id));
			actionButton.setOnClickListener(new DownloadItemClickListener(this));
		}

		// Successful rows and rows with an unknown total get an empty bar.
		int progress = 0;
		if (DownloadProvider.isStatusSuccess(status)) {
			progress = 0;
		} else if (total > 0) {
			// The multiplication is done in long before the cast, so large files do not overflow.
			// For example, 750 of 1000 bytes gives 75.
			progress = (int) (current * 100 / total);
		}
		((DownloadsItemView) view).setProgress(progress);
	}

	@Override
	protected void onContentChanged() {
		// Replaces CursorAdapter's own reaction to a change: the activity decides whether to
		// refresh.
		context.refreshIfNotPaused();
	}

	/**
	 * Message for a failed download's status.
	 */
	static int getErrorMessage(int status) {
		// Statuses 411 and 495 share one message; any status not listed gets the generic failure
		// text.
		switch (status) {
		case 406:
			return R.string.download_not_acceptable;
		case 411:
		case 495:
			return R.string.download_length_required;
		case 412:
			return R.string.download_precondition_failed;
		case 490:
			return R.string.download_canceled;
		case 492:
			return R.string.download_file_error;
		default:
			return R.string.download_failed_generic_dlg_msg;
		}
	}

	/**
	 * A failed download starts over: its partial file is deleted and the row queued again.
	 */
	static void retryFailedDownload(DownloadAdapter adapter, int id, String filename) {
		// A null filename skips the delete, and the row is still reset.
		if (filename != null) {
			File file = new File(filename);
			if (file.exists()) {
				file.delete();
			}
		}
		// The byte count, failure count and control are cleared so the row is not paused. Because
		// status is in the values, DownloadContentProvider.update also starts DownloadService.
		ContentValues values = new ContentValues();
		values.put("current_bytes", 0);
		values.put("numfailed", 0);
		values.put("control", 0);
		values.put("status", 190);
		adapter.context.getContentResolver().update(
				ContentUris.withAppendedId(DownloadProvider.contentUri, id), values, null, null);
	}

	/**
	 * A download the server cannot continue loses what it has when stopped; the user confirms
	 * before it is stopped and reset.
	 */
	static void confirmRestartDownload(final DownloadAdapter adapter, final int id, final String filename) {
		// Cancel only closes the dialog; the restart happens on OK alone.
		new AlertDialog.Builder(adapter.context)
				.setIcon(R.drawable.icon)
				.setTitle(R.string.downloader_dialog_title)
				.setMessage(R.string.download_restart_confirm)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The closure reads the adapter, id and filename, which is why they are
						// declared final.
						DownloadController.restartDownload(adapter.context, id, 0, 0, filename);
					}
				})
				.setNegativeButton(R.string.cancel, null).show();
	}
}
