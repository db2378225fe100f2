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
import com.mx.garralia.free.mx200000008316.R;
import com.mx.stubs.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Issue 8: favicons kept for bookmarks, and the one-time import from the default database. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BookmarkFaviconAndImportTest.RequestingIconDatabase.class)
public class BookmarkFaviconAndImportTest {
	@Implements(WebIconDatabase.class)
	public static class RequestingIconDatabase { // remembers who asked for which page's icon
		static final java.util.Map<String, WebIconDatabase.IconListener> REQUESTS = new java.util.HashMap<>();
		private static final WebIconDatabase DB = new WebIconDatabase() {
			public void open(String path) {} public void close() {} public void removeAllIcons() {}
			public void requestIconForPageUrl(String url, IconListener listener) { REQUESTS.put(url, listener); }
			public void bulkRequestIconForPageUrl(android.content.ContentResolver cr, String where, IconListener l) {}
			public void retainIconForPageUrl(String url) {} public void releaseIconForPageUrl(String url) {}
		};
		@Implementation protected static WebIconDatabase getInstance() { return DB; }
	}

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
		WebIconDatabase.IconListener listener = RequestingIconDatabase.REQUESTS.get("http://127.0.0.1/a/page.html");
		listener.onReceivedIcon("http://127.0.0.1/a/page.html", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
		try (Cursor c = bookmark("Site")) {
			assertEquals(16, BitmapFactory.decodeByteArray(c.getBlob(0), 0, c.getBlob(0).length).getWidth());
		}
	}
	@Test
	public void defaultDatabaseBookmarksAreImportedOnceForASignedInUser() throws Exception {
		StubServer.start();
		WindowLauncher.main();
		BookmarkDao.addBookmark("Kept from before", "http://127.0.0.1/before", 0);
		TestAccounts.signIn("import");
		BookmarkImporter importer = BookmarkImporter.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(importer.needsImport());
		importer.importBookmarks();
		assertFalse(importer.needsImport());
		try (Cursor c = bookmark("Kept from before")) {
			assertEquals(1, c.getCount()); // copied once, into the import folder
			assertEquals(BookmarkDao.findRootFolderIdByTitle(Build.MODEL + "-"
					+ RuntimeEnvironment.getApplication().getString(R.string.bm_anonymous_bookmark_imported)), c.getLong(1));
		}
	}
}
