/*
 * Checks how preset dials from the "quickdial" resource and a signed-in user's dials land in the
 * mxquickdial table. The table is read through the static urls helper, which the support-range
 * test also uses. Each test starts the stub server, launches the window and then waits, since the
 * rows appear asynchronously.
 */
package com.mx.garralia.navigation;
import static org.junit.Assert.assertEquals;
import android.database.Cursor;
import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.ResourceManager;
import com.mx.garralia.WindowLauncher;
import com.mx.garralia.account.TestAccounts;
import com.mx.melberio.AccountManager;
import com.mx.stubs.StubServer;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Preset dials from the downloaded "quickdial" resource, and the signed-in user's copy. */
@RunWith(RobolectricTestRunner.class)
public class QuickDialPresetsTest {
	/**
	 * Logs out after each test so a sign-in does not carry into the next one.
	 */
	@After public void signOut() { AccountManager.getInstance().logout(); }

	/**
	 * Returns the url column in position order for the rows matching where; a null where returns
	 * every row, and the cursor is closed by try-with-resources.
	 */
	static List<String> urls(String where) {
		List<String> urls = new ArrayList<>();
		try (Cursor c = BrowserDatabase.getInstance().getCurrentDatabase().query("mxquickdial",
				new String[] { "url" }, where, null, null, null, "position ASC")) {
			while (c.moveToNext()) urls.add(c.getString(0));
		}
		return urls;
	}
	@Test
	public void downloadedResourceAddsItsDialsInOrder() throws Exception {
		StubServer.start();
		WindowLauncher.main();
		TestAccounts.waitFor(() -> !urls("source = 1").isEmpty());
		String xml = Files.readString(new File(ResourceManager.getResourcePath("quickdial")).toPath());
		// Pulls each url attribute from the resource file in document order and turns &amp; back
		// into &, so the list compares directly with the stored urls.
		List<String> expected = Pattern.compile(" url=\"([^\"]*)\"").matcher(xml).results()
				.map(r -> r.group(1).replace("&amp;", "&")).collect(Collectors.toList());
		TestAccounts.waitFor(() -> urls("source = 1").size() >= expected.size());
		TestAccounts.poll(() -> false, 1000); // no second copy follows
		assertEquals(expected, urls("source = 1"));
	}
	@Test
	public void signedInUserGetsTheDefaultDatabasesOwnDialsOnce() throws Exception {
		StubServer.start();
		WindowLauncher.main();
		// Written into the default database with source 2 and position 50; the test expects it to
		// appear in the current database once the user signs in.
		BrowserDatabase.getInstance().getDefaultDatabase().execSQL("insert into mxquickdial (title, url, source, position)"
				+ " values (?, ?, 2, 50)", new Object[] { "Mine", "http://mine.example/" });
		TestAccounts.signIn("dials");
		TestAccounts.waitFor(() -> urls(null).contains("http://mine.example/"));
		QuickDialManager.getInstance().addListener(RuntimeEnvironment.getApplication(), "again", () -> {});
		TestAccounts.poll(() -> false, 1500); // a second run copies nothing more
		// Exactly one row means the copy made at sign-in was not repeated by the listener's extra
		// run.
		assertEquals(1, urls("url = 'http://mine.example/'").size());
	}
}
