/*
 * Checks two bookmark paths against the live store. An icon delivered through the
 * HostWebIconDatabase listener registered for a newly added bookmark's page is saved in that
 * bookmark's favicon column. Bookmarks made before sign-in are copied exactly once into a root
 * folder named after the device model when BookmarkImporter runs. Both tests read rows straight
 * from the current database through the bookmark helper.
 */
package com.mx.garralia.bookmark;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.webkit.WebIconDatabase;
import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.WindowLauncher;
import com.mx.garralia.account.TestAccounts;
import com.mx.garralia.host.HostWebIconDatabase;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.stubs.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Favicons kept for bookmarks, and the one-time import from the default database. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkFaviconAndImportTest {
	/**
	 * Returns a cursor already moved to the first row with the given title, with columns favicon
	 * then parent, and fails the test if no row matches; the caller must close it.
	 */
	private static Cursor bookmark(String title) {
		Cursor c = BrowserDatabase.getInstance().getCurrentDatabase().query("bookmark",
				new String[] { "favicon", "parent" }, "title=?", new String[] { title }, null, null, null);
		assertTrue(c.moveToFirst());
		return c;
	}
	@Test
	public void iconReportedForAnInsertedBookmarksPageIsStoredWithIt() {
		WindowLauncher.main();
		BookmarkDao.addBookmark("Site", "http://127.0.0.1/a/page.html", 0);
		// addBookmark must have registered a listener keyed by the page URL, and calling it
		// delivers a 16 by 16 bitmap the way the icon database would.
		WebIconDatabase.IconListener listener = HostWebIconDatabase.REQUESTS.get("http://127.0.0.1/a/page.html");
		listener.onReceivedIcon("http://127.0.0.1/a/page.html", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
		try (Cursor c = bookmark("Site")) {
			// The stored blob decodes back to a bitmap that is still 16 wide, so the icon was
			// written in a form BitmapFactory can read.
			assertEquals(16, BitmapFactory.decodeByteArray(c.getBlob(0), 0, c.getBlob(0).length).getWidth());
		}
	}
	@Test
	public void defaultDatabaseBookmarksAreImportedOnceForASignedInUser() throws Exception {
		StubServer.start();
		WindowLauncher.main();
		BookmarkDao.addBookmark("Kept from before", "http://127.0.0.1/before", 0);
		TestAccounts.signIn("import");
		BookmarkDao.addBookmark("Own", "http://127.0.0.1/own", 0); // the import folder is not the first row
		BookmarkImporter importer = BookmarkImporter.getInstance(RuntimeEnvironment.getApplication());
		// Once the user signs in with a bookmark made before sign-in, needsImport answers true
		// until importBookmarks has run once.
		assertTrue(importer.needsImport());
		importer.importBookmarks();
		assertFalse(importer.needsImport());
		try (Cursor c = bookmark("Kept from before")) {
			assertEquals(1, c.getCount()); // copied once, into the import folder
			// The parent column must hold the id of the root folder titled with the device model,
			// a hyphen and the bm_anonymous_bookmark_imported string; for a model X the title is
			// X- followed by that string.
			assertEquals(BookmarkDao.findRootFolderIdByTitle(Build.MODEL + "-"
					+ RuntimeEnvironment.getApplication().getString(R.string.bm_anonymous_bookmark_imported)), c.getLong(1));
		}
	}
}
