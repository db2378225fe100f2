/*
 * The loop repeats while scanRequested is set. Each pass clears the flag under the service lock
 * before working, so a request made during a pass causes one more pass. The merge walks the cursor
 * and service.downloads side by side by index and relies on both being in ascending id order. Each
 * pass keeps the smallest positive nextAction delay, and when the thread exits it arms an alarm
 * for that delay.
 */
package com.mx.garralia.download;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Process;

/**
 * Brings the service's download list in line with the provider rows, both sorted by id, as long
 * as scans keep being requested. New rows are added, changed rows refreshed and rows that are
 * gone dropped; finished downloads are handed to the media scanner, and the notifications are
 * rebuilt after every pass.
 */
final class FileScanThread extends Thread {
	private DownloadService service;

	FileScanThread(DownloadService service) {
		super("Download Service");
		this.service = service;
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		long wakeUp = Long.MAX_VALUE;
		for (;;) {
			synchronized (service) {
				if (!service.scanRequested) {
					// The check and the clearing of scanThread happen under one lock on the
					// service.
					service.scanThread = null;
					if (wakeUp != Long.MAX_VALUE) {
						scheduleScan(wakeUp);
					}
					return;
				}
				service.scanRequested = false;
			}
			boolean networkAvailable = DownloadController.isNetworkConnected(service);
			long now = System.currentTimeMillis();
			// Reset on each pass, so only delays from the latest rows count.
			wakeUp = Long.MAX_VALUE;

			Cursor cursor = service.getContentResolver().query(DownloadProvider.contentUri, null,
					null, null, "_id");
			if (cursor == null) {
				// A null cursor skips the pass; the loop then exits unless another scan was
				// requested.
				continue;
			}
			int idColumn = cursor.getColumnIndexOrThrow("_id");
			int index = 0;
			boolean afterLast = !cursor.moveToFirst();
			// Runs until both the cursor and the list are used up. index advances only after a
			// match or an insert, because deleteDownload at index moves the next entry into that
			// place.
			while (!afterLast || index < service.downloads.size()) {
				if (afterLast) {
					// rows past the end of the cursor were deleted
					service.deleteDownload(index);
					continue;
				}
				int id = cursor.getInt(idColumn);
				// A list entry with a smaller id than the current row no longer has a row.
				// Example: list ids 3, 5, 7 and rows 3, 7: at row 7, entry 5 is deleted and 7 then
				// matches.
				if (index < service.downloads.size()
						&& ((DownloadInfo) service.downloads.get(index)).id < id) {
					service.deleteDownload(index);
					continue;
				}
				if (index < service.downloads.size()
						&& ((DownloadInfo) service.downloads.get(index)).id == id) {
					service.updateDownload(cursor, index, networkAvailable, now);
				} else {
					service.insertDownload(cursor, index, networkAvailable, now);
				}
				if (service.shouldScanFile(index)) {
					scanFile((DownloadInfo) service.downloads.get(index));
				}
				long next = service.nextAction(index, now);
				// Zero or negative means nothing is pending; the smallest positive delay wins.
				if (next > 0 && next < wakeUp) {
					wakeUp = next;
				}
				index++;
				afterLast = !cursor.moveToNext();
			}
			cursor.close();
			// Rebuilt after every pass, from the provider rows rather than from the list.
			service.notifier.updateNotifications();
		}
	}

	private void scanFile(DownloadInfo info) {
		MediaScannerConnection.scanFile(service, new String[] { info.fileName },
				new String[] { info.mimeType }, null);
		// The flag is set both on the info and in the row's scanned column.
		info.scanned = true;
		ContentValues values = new ContentValues();
		values.put("scanned", 1);
		service.getContentResolver().update(
				ContentUris.withAppendedId(DownloadProvider.contentUri, info.id), values, null, null);
	}

	/**
	 * A download waiting to be retried gets the service started again when its time comes.
	 */
	private void scheduleScan(long delay) {
		AlarmManager alarms = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
		PendingIntent operation = PendingIntent.getService(service, 0,
				new Intent(service, DownloadService.class), PendingIntent.FLAG_IMMUTABLE);
		// The delay is relative to now, and RTC_WAKEUP wakes the device. Setting the same
		// PendingIntent again replaces the earlier alarm.
		alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, operation);
	}
}
