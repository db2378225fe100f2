/*
 * Runs the downloads screen and DownloadService against rows inserted straight into
 * DownloadProvider, then checks what the list, row buttons, long-press menu, dialogs,
 * notifications and cache cleanup do to those rows and their files. Every test starts from launch,
 * which points AppConfig.downloadDir at a fresh temp directory and makes storage look mounted with
 * free space. Rows are built by values and insert and read back through readString and read, where
 * a missing row reads as null or -1. The helpers drain the main looper, because clicks and dialog
 * buttons post their work there before the database or files change.
 */
package com.mx.garralia.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.braretro.MxMenuItem;
import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.WindowLauncher;
import com.mx.garralia.free.mx200000008316.R;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The downloads screen, its row controls and the service's notification and cleanup. */
@RunWith(RobolectricTestRunner.class)
public class DownloadScreenTest {
	/**
	 * Browser activity from WindowLauncher, used as the context for every content-resolver call
	 * and for the menu command that opens the downloads screen.
	 */
	private MxBrowserActivity main;
	/**
	 * Fresh temp directory per test, so file-existence checks never see files left by another
	 * test.
	 */
	private File dir;

	@Before
	public void launch() throws Exception {
		main = WindowLauncher.launch();
		dir = Files.createTempDirectory("downloads").toFile();
		// Trailing slash kept because the download code may join this prefix and a file name
		// directly.
		AppConfig.downloadDir = dir.getPath() + "/";
		// Makes Environment report external storage as mounted for the code under test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers block counts for the temp directory, so StatFs queries on it report free space
		// instead of an empty disk.
		ShadowStatFs.registerStats(dir, 100000, 50000, 50000);
	}

	@Test
	public void screenFromMenuListsRowsWithTheirStatus() throws Exception {
		// Inserted in this order, so the assertions below expect the list to show the newest row
		// first: bad.bin at 0, run.bin at 1, done.bin at 2.
		insert("done.bin", 200, 0, 0, file("done.bin"));
		insert("run.bin", 192, 0, 1, null);
		insert("bad.bin", 404, 0, 0, null);
		DownloadActivity screen = openScreen();
		ListView list = (ListView) screen.findViewById(R.id.downloader_list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("bad.bin", rowText(list, 0, R.id.download_item_title));
		assertEquals(screen.getString(R.string.download_status_failed), rowText(list, 0, R.id.download_item_status));
		assertEquals(screen.getString(R.string.download_status_running), rowText(list, 1, R.id.download_item_status));
		assertEquals(screen.getString(R.string.download_status_success), rowText(list, 2, R.id.download_item_status));
	}

	@Test
	public void rowButtonPausesResumesAndRetries() throws Exception {
		File partial = file("bad.bin");
		Uri running = insert("run.bin", 192, 0, 1, null);
		Uri failed = insert("bad.bin", 404, 0, 0, partial.getPath());
		DownloadActivity screen = openScreen();
		ListView list = (ListView) screen.findViewById(R.id.downloader_list);
		// A fresh row view is built before each click, so the button acts on the adapter's current
		// data for the row. The first click sets control to 1 (pause), the second back to 0
		// (resume).
		rowView(list, 1).findViewById(R.id.download_item_action).performClick();
		assertEquals(1, read(running, "control"));
		rowView(list, 1).findViewById(R.id.download_item_action).performClick();
		assertEquals(0, read(running, "control"));
		// Retrying the failed row at position 0 sets its status to 190 and removes the partial
		// file its _data column pointed to.
		rowView(list, 0).findViewById(R.id.download_item_action).performClick();
		assertEquals(190, read(failed, "status"));
		assertFalse(partial.exists());
	}

	@Test
	public void contextMenuOffersStatusCommandsAndDeletesRowWithFile() throws Exception {
		File done = file("done.bin");
		Uri row = insert("done.bin", 200, 0, 0, done.getPath());
		DownloadActivity screen = openScreen();
		// Held press on the only row, which is a completed download.
		ListView menu = longPress(screen, 0);
		int[] commands = new int[menu.getAdapter().getCount()];
		for (int i = 0; i < commands.length; i++) {
			commands[i] = ((MxMenuItem) menu.getAdapter().getItem(i)).getCommandId();
		}
		// A completed row's menu must offer exactly these command ids in this order; position 2,
		// clicked next, is the delete command and asks for confirmation.
		assertEquals("[32773, 32774, 32775, 32780]", java.util.Arrays.toString(commands));
		menu.performItemClick(null, 2, 2);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The confirmed delete may post its work to the main looper, so it is drained before the
		// row and file are checked.
		shadowOf(Looper.getMainLooper()).idle();
		// -1 comes from read when the query finds no row, so it proves the row is gone, not that a
		// status of -1 was stored.
		assertEquals(-1, read(row, "status"));
		assertFalse(done.exists());
	}

	@Test
	public void renameDialogRenamesFileAndRow() throws Exception {
		File done = file("done.bin");
		Uri row = insert("done.bin", 200, 0, 0, done.getPath());
		DownloadActivity screen = openScreen();
		// Position 3 of the same menu opens the rename dialog, prefilled with the current file
		// name.
		longPress(screen, 0).performItemClick(null, 3, 3);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText name = (EditText) dialog.findViewById(R.id.download_rename);
		assertEquals("done.bin", name.getText().toString());
		name.setText("kept.bin");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File renamed = new File(dir, "kept.bin");
		// The file is moved inside the same directory, and both _data and title follow the new
		// name.
		assertTrue(renamed.exists() && !done.exists());
		assertEquals(renamed.getPath(), readString(row, "_data"));
		assertEquals("kept.bin", readString(row, "title"));
	}

	@Test
	public void serviceShowsCompletedNotificationThatOpensTheRow() throws Exception {
		Uri row = insert("done.bin", 200, 0, 0, file("done.bin").getPath());
		Robolectric.buildService(DownloadService.class).create();
		// "notification" is the NotificationManager service name; the shadow keeps every posted
		// notification by id.
		NotificationManager manager = (NotificationManager) main.getSystemService("notification");
		// The completed notification is posted under the row's own id, so parseId of the row URI
		// finds it.
		Notification n = shadowOf(manager).getNotification((int) ContentUris.parseId(row));
		assertEquals(main.getString(R.string.download_complete), shadowOf(n).getContentText());
		assertEquals("done.bin", shadowOf(n).getContentTitle());
		// Tapping the notification fires an intent whose data is the row URI.
		assertEquals(row, shadowOf(n.contentIntent).getSavedIntent().getData());
	}

	@Test
	public void serviceRemovesStrayCacheFilesAndFilesOfDeletedRows() throws Exception {
		// The service's private cache directory; a file there with no row is stray.
		File cache = main.getDir("download_cache", 0);
		File stray = new File(cache, "stray.tmp");
		Files.write(stray.toPath(), new byte[] { 1 });
		File kept = new File(cache, "kept.bin");
		Files.write(kept.toPath(), new byte[] { 2 });
		ContentValues values = values("kept.bin", 200, 0, 0, kept.getPath());
		// Puts the row in the service's cache scope, so the file it names is kept while the row
		// exists and removed once the row is deleted.
		values.put("destination", 1);
		Uri row = main.getContentResolver().insert(DownloadProvider.contentUri, values);
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		// Stray files are already gone when create returns; row-backed files are then handled by a
		// scan thread, which waitFor waits out.
		assertFalse(stray.exists());
		waitFor(service, 1);
		assertTrue(kept.exists());
		main.getContentResolver().delete(row, null, null);
		waitFor(service, 0);
		assertFalse(kept.exists());
	}

	/**
	 * Polls up to 100 times with 50 ms sleeps, about five seconds, until the service's scan thread
	 * has ended and it tracks the given number of downloads. Both fields are read under the
	 * service's monitor so they are seen together; on timeout the final assert reports the size
	 * that was actually found.
	 */
	private void waitFor(DownloadService service, int size) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (service) {
				if (service.scanThread == null && service.downloads.size() == size) {
					return;
				}
			}
			Thread.sleep(50);
		}
		assertEquals(size, service.downloads.size());
	}

	/**
	 * Runs the browser command that opens the downloads screen and returns the activity it
	 * started.
	 */
	private DownloadActivity openScreen() {
		main.handleCommand(32777, null);
		return (DownloadActivity) WindowLauncher.follow(main);
	}

	/** Long-presses a row as a user would and returns the list of the menu that pops up. */
	private ListView longPress(DownloadActivity screen, int position) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.downloader_list);
		// Drains the looper first so the list has laid out its rows; getChildAt would be null
		// otherwise.
		shadowOf(Looper.getMainLooper()).idle();
		// what the list does when a touch on a row is held
		Method press = AbsListView.class.getDeclaredMethod("performLongPress", View.class, int.class, long.class);
		press.setAccessible(true);
		// Reflection is needed because performLongPress is not public; true means a long-press
		// handler took the press.
		assertTrue((Boolean) press.invoke(list, list.getChildAt(position), position, list.getItemIdAtPosition(position)));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ListView) popup.getContentView().findViewById(R.id.context_menu_grid_view);
	}

	/**
	 * Builds a new, unattached row view from the adapter each call, with no recycled view passed
	 * in.
	 */
	private static View rowView(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) rowView(list, position).findViewById(id)).getText().toString();
	}

	/**
	 * Three bytes are enough for the file to exist, so tests can check that it was deleted or
	 * moved.
	 */
	private File file(String name) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		return f;
	}

	/**
	 * Fills every column the provider and screen read. A status of 200 gets current_bytes equal to
	 * total_bytes 1000; any other status gets 250, a partial download.
	 */
	private static ContentValues values(String title, int status, int control, int range, String data) {
		ContentValues v = new ContentValues();
		v.put("uri", "http://127.0.0.1/" + title);
		v.put("title", title);
		v.put("hint", title);
		v.put("status", status);
		v.put("control", control);
		v.put("supportrange", range);
		v.put("visibility", 1);
		v.put("total_bytes", 1000);
		v.put("current_bytes", status == 200 ? 1000 : 250);
		if (data != null) {
			v.put("_data", data);
		}
		return v;
	}

	/**
	 * data may be a File or a String; toString on a File gives its path, so either kind ends up as
	 * the _data path.
	 */
	private Uri insert(String title, int status, int control, int range, Object data) {
		return main.getContentResolver().insert(DownloadProvider.contentUri,
				values(title, status, control, range, data == null ? null : data.toString()));
	}

	/**
	 * Returns -1 when the row is missing or the column is null, since readString gives null in
	 * both cases.
	 */
	private int read(Uri row, String column) {
		String s = readString(row, column);
		return s == null ? -1 : Integer.parseInt(s);
	}

	private String readString(Uri row, String column) {
		Cursor c = main.getContentResolver().query(row, new String[] { column }, null, null, null);
		try {
			// Returns null when the query finds no row instead of throwing; the cursor is closed
			// either way.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
