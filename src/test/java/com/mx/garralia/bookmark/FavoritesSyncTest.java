/*
 * Exercises favourites sync against the local stub server. A first sync merges bookmarks made
 * before sign-in, a second uploads new ones, and after the table is wiped and the stored version
 * reset, a third downloads them back with folder links intact. A broadcast receiver counts
 * syncstatus broadcasts so each sync can be awaited, and the outcome is read from a per-user
 * preferences file that holds status and version. A second test checks that a wifi broadcast
 * starts a sync only when a user is signed in and the mode is Auto_WIFI.
 */
package com.mx.garralia.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.WindowLauncher;
import com.mx.garralia.account.TestAccounts;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.preferences.SyncMode;
import com.mx.melberio.AccountManager;
import com.mx.stubs.StubServer;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Favourites: upload then download round trip, and the automatic sync rule. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesSyncTest {
	/**
	 * Provider URI of the bookmark table; the tests read and wipe rows through the content
	 * resolver.
	 */
	private static final Uri BOOKMARKS = Uri.parse("content://com.mx.garralia.free.mx200000008316.browserprovider/bookmark");
	private MxBrowserActivity main;
	/**
	 * Bumped by the receiver registered in launch and read by the wait conditions of each test.
	 */
	private final AtomicInteger statusBroadcasts = new AtomicInteger();

	@Before
	public void launch() {
		StubServer.start();
		main = WindowLauncher.launch();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				statusBroadcasts.incrementAndGet();
			}
		}, new IntentFilter("com.mx.garralia.syncstatus"));
	}

	@After
	public void signOut() {
		// Logging out after each test keeps a signed-in user from leaking into the next one, where
		// the automatic-sync test depends on starting signed out.
		AccountManager.getInstance().logout();
	}

	private SharedPreferences versionPrefs() {
		// The file name ends with the current user's id, so each account keeps its own version and
		// status; a signed-in user is required.
		return main.getSharedPreferences("version" + AccountManager.getCurrentUser().userId, 0);
	}

	/** Runs one sync from the app and waits for its status broadcast; answers the stored status. */
	private String sync() {
		// The count is taken before the start, so only a broadcast sent by this run ends the wait.
		int before = statusBroadcasts.get();
		FavoritesSync.getInstance().start(main, true);
		TestAccounts.waitFor(() -> statusBroadcasts.get() > before);
		return versionPrefs().getString("status", "");
	}

	private static String urlOf(String title) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(BOOKMARKS,
				new String[] { "url", "parent" }, "title=?", new String[] { title }, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	@Test
	public void bookmarksUploadedThenDownloadedIntoFreshTable() throws Exception {
		BookmarkDao.addBookmark("Made before sign-in", "http://127.0.0.1/before", 0);
		TestAccounts.signIn("fav");
		String success = main.getString(R.string.sync_success);
		assertTrue(sync().endsWith(success)); // first run: nothing on either side, local bookmarks merged in
		assertEquals("http://127.0.0.1/before", urlOf("Made before sign-in"));
		// The stored version is 1 after the first sync and becomes 2 after the upload below.
		assertEquals("1", versionPrefs().getString("version", ""));

		long folder = BookmarkDao.addFolder("Synced folder", 0);
		BookmarkDao.addBookmark("Synced page", "http://127.0.0.1/synced?a=1&b=2", folder);
		assertTrue(sync().endsWith(success)); // upload
		assertEquals("2", versionPrefs().getString("version", ""));

		// another device of the same user: an empty table and no version yet
		main.getContentResolver().delete(BOOKMARKS, null, null);
		// With the table empty and the stored version reset to 0, the next sync is expected to
		// bring the server's rows back.
		versionPrefs().edit().putString("version", "0").commit();
		assertEquals(0, BookmarkDao.countBookmarks());
		assertTrue(sync().endsWith(success)); // download
		assertEquals("http://127.0.0.1/synced?a=1&b=2", urlOf("Synced page"));
		assertEquals("http://127.0.0.1/before", urlOf("Made before sign-in"));
		// Both cursors close together; the parent of Synced page must equal the _id of the
		// restored Synced folder, so the tree survived the round trip.
		try (Cursor c = main.getContentResolver().query(BOOKMARKS, new String[] { "parent" }, "title=?",
				new String[] { "Synced page" }, null); Cursor f = main.getContentResolver().query(BOOKMARKS,
				new String[] { "_id" }, "title=? AND type=1", new String[] { "Synced folder" }, null)) {
			assertTrue(c.moveToFirst() && f.moveToFirst());
			assertEquals(f.getLong(0), c.getLong(0));
		}
	}

	@Test
	public void automaticSyncOnlyWhenSignedInAndInAutoWifiMode() throws Exception {
		Intent wifi = new Intent("com.mx.garralia.CONN_WIFI_ACTIVITY");
		BrowserPreferences.getInstance().syncMode = SyncMode.Auto_WIFI;
		main.sendBroadcast(wifi);
		// While signed out, even Auto_WIFI mode gives no status broadcast within 1.5 seconds.
		assertFalse(TestAccounts.poll(() -> statusBroadcasts.get() > 0, 1500));

		TestAccounts.signIn("auto");
		BrowserPreferences.getInstance().syncMode = SyncMode.Manual;
		main.sendBroadcast(wifi);
		main.sendBroadcast(new Intent("com.mx.service.SYNC_MXFAV"));
		// Signed in but in Manual mode, neither the wifi broadcast nor the SYNC_MXFAV broadcast
		// starts a sync.
		assertFalse(TestAccounts.poll(() -> statusBroadcasts.get() > 0, 1500));

		BrowserPreferences.getInstance().syncMode = SyncMode.Auto_WIFI;
		main.sendBroadcast(wifi);
		// Only when both conditions hold does the wifi broadcast start a sync, and that sync ends
		// with the success status.
		TestAccounts.waitFor(() -> statusBroadcasts.get() > 0);
		assertTrue(versionPrefs().getString("status", "").endsWith(main.getString(R.string.sync_success)));
	}
}
