/*
 * A single instance is created by init or getInstance; it registers the low-importance "downloads"
 * channel on API 26 and later, and rebuilds notifications from two provider queries each time
 * updateNotifications runs. Download threads join and leave the static running list through
 * addRunning and removeRunning. stopAll walks that list under its lock and sets each entry's
 * control under the entry's own lock, so the thread sees the change between reads. A row's
 * notifications are always posted and cancelled under its id, so its result notification replaces
 * its progress notification in place.
 */
package com.mx.garralia.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;

import com.mx.garralia.free.mx200000008316.R;

import java.util.ArrayList;

/**
 * Keeps the status bar in step with the download rows: one progress notification per running
 * download and one result notification per finished download whose visibility asks for it. The
 * notification id is the row id. It also knows the transfers that are running, so they can all
 * be stopped at once.
 */
public final class DownloadManagerHelper {
	/**
	 * Created on the first getInstance call; later calls return it whatever Context they pass.
	 */
	private static DownloadManagerHelper instance;
	/**
	 * Shared by all download threads; every access synchronizes on the list itself, and stopAll
	 * holds that lock for the whole walk.
	 */
	private static final ArrayList running = new ArrayList();

	private Context context;
	NotificationManager notificationManager;

	private DownloadManagerHelper(Context context) {
		// The application context is kept, so an Activity passed in is not held by the static
		// instance.
		this.context = context.getApplicationContext();
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from API 26; older releases post without one, matching the branch in
		// newBuilder.
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new NotificationChannel("downloads",
					context.getString(R.string.downloader_top_panel_title),
					NotificationManager.IMPORTANCE_LOW));
		}
	}

	/**
	 * Synchronized so two threads racing on the first call cannot build two instances.
	 */
	public static synchronized DownloadManagerHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManagerHelper(context);
		}
		return instance;
	}

	public static void init(Context context) {
		getInstance(context);
	}

	/**
	 * Every running transfer gets control 1, so its thread stops at its next read.
	 */
	public static void stopAll() {
		synchronized (running) {
			for (int i = 0; i < running.size(); i++) {
				DownloadInfo info = (DownloadInfo) running.get(i);
				synchronized (info) {
					info.control = 1;
				}
			}
		}
	}

	static void addRunning(DownloadInfo info) {
		synchronized (running) {
			running.add(info);
		}
	}

	static void removeRunning(DownloadInfo info) {
		synchronized (running) {
			running.remove(info);
		}
	}

	public void updateNotifications() {
		// First pass: rows with status in 100..199 and visibility null, 0, 1, 3 or 4. Columns are
		// read by position in this projection, so 3 is status, 6 current_bytes and 7 total_bytes.
		Cursor cursor = context.getContentResolver().query(DownloadProvider.contentUri,
				new String[] { "_id", "title", "hint", "status", "visibility", "control",
						"current_bytes", "total_bytes" },
				"(status >= '100') AND (status <= '199') AND (visibility IS NULL OR visibility == '0' OR visibility == '1' OR visibility == '3' OR visibility == '4')",
				null, "_id");
		if (cursor != null) {
			for (boolean next = cursor.moveToFirst(); next; next = cursor.moveToNext()) {
				int id = cursor.getInt(0);
				// Only status 192 gets a progress bar; any other status in range cancels the row's
				// notification, so a download that leaves 192 loses its bar on the next pass.
				if (cursor.getInt(3) != 192) {
					// waiting or paused downloads show no progress
					notificationManager.cancel(id);
					continue;
				}
				int current = cursor.getInt(6);
				int total = cursor.getInt(7);
				// With an unknown total (0 or negative) the bar is indeterminate with max 0;
				// otherwise max is the total and the position is the current count.
				Notification.Builder builder = newBuilder(id)
						.setSmallIcon(android.R.drawable.stat_sys_download)
						.setContentTitle(titleOf(cursor))
						.setOngoing(true)
						.setProgress(total > 0 ? total : 0, current, total <= 0);
				if (total > 0) {
					// Long arithmetic keeps current*100 from overflowing int: 3,000,000 of
					// 12,000,000 gives 300,000,000 / 12,000,000 = 25%. In int it would overflow
					// once current passes about 21,474,836 bytes.
					builder.setContentText((int) (current * 100L / total) + "%");
				}
				notificationManager.notify(id, builder.getNotification());
			}
			cursor.close();
		}

		// Second pass: finished rows (status 200 and up) with visibility 1 or 3 get a result
		// notification under the same id.
		cursor = context.getContentResolver().query(DownloadProvider.contentUri,
				new String[] { "_id", "title", "hint", "status" },
				"(status >= '200') AND (visibility == '1' OR visibility == '3')", null, "_id");
		if (cursor != null) {
			for (boolean next = cursor.moveToFirst(); next; next = cursor.moveToNext()) {
				int id = cursor.getInt(0);
				// Success or failure picks the icon and text; auto-cancel removes the notification
				// once it is tapped.
				boolean success = DownloadProvider.isStatusSuccess(cursor.getInt(3));
				Notification.Builder builder = newBuilder(id)
						.setSmallIcon(success ? android.R.drawable.stat_sys_download_done
								: android.R.drawable.stat_sys_warning)
						.setContentTitle(titleOf(cursor))
						.setContentText(context.getString(success ? R.string.download_complete
								: R.string.download_unsuccessful))
						.setAutoCancel(true);
				notificationManager.notify(id, builder.getNotification());
			}
			cursor.close();
		}
	}

	/**
	 * A tap opens the download list on the row.
	 */
	private Notification.Builder newBuilder(int id) {
		Intent intent = new Intent(context, DownloadActivity.class);
		intent.setData(ContentUris.withAppendedId(DownloadProvider.contentUri, id));
		// NEW_TASK is needed because the activity is started from a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26
				? new Notification.Builder(context, "downloads")
				: new Notification.Builder(context);
		// The row id is both the request code and part of the data, so each row keeps its own
		// PendingIntent.
		return builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_IMMUTABLE));
	}

	private String titleOf(Cursor cursor) {
		String title = cursor.getString(1);
		// Falls back from title to hint (column 2) and then to a fixed string; an empty string
		// counts as missing.
		if (title == null || title.length() == 0) {
			title = cursor.getString(2);
		}
		if (title == null || title.length() == 0) {
			title = context.getString(R.string.download_unknown_filename);
		}
		return title;
	}
}
