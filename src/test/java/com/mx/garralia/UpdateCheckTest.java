/*
 * Launches the browser against StubServer and checks the start-up update check from end to end.
 * Every quick dial URL in the served quickdial resource must reach the quick dial database, and
 * each named resource file on disk must equal the served body. A dialog titled with the has_update
 * string must show the served changelog. Both conditions finish asynchronously, so the test waits
 * on them together before asserting.
 */
package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.navigation.QuickDialDbWrapper;
import com.mx.stubs.StubServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The update check at start installs the remote resources and announces a newer version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	@Test
	public void updateCheckInstallsResourcesAndAnnouncesNewVersion() throws Exception {
		StubServer.start();
		MxBrowserActivity activity = WindowLauncher.launch();
		List<String> dials = new ArrayList<String>();
		Matcher m = Pattern.compile("\\surl=\"([^\"]+)\"").matcher(StubJobs.fetch("http://portal.example/mxbrowser/res/quickdial", null));
		while (m.find()) {
			dials.add(m.group(1));
		}
		// More than one URL is required, so the database checks below cover several entries.
		assertTrue(dials.size() > 1);
		StubJobs.waitFor(() -> ShadowDialog.getLatestDialog() != null && dials.stream().allMatch(QuickDialDbWrapper::hasQuickDialUrl));

		for (String url : dials) {
			assertTrue(url, QuickDialDbWrapper.hasQuickDialUrl(url));
		}
		for (String name : new String[] {"quickdial", "topsites", "addons", "newnavigation"}) {
			String installed = new String(Files.readAllBytes(Paths.get(ResourceManager.getResourcePath(name))), StandardCharsets.UTF_8);
			// The resource name is used as the assertion message, so a failure names the file that
			// differs.
			assertEquals(name, StubJobs.fetch("http://portal.example/mxbrowser/res/" + name, null), installed);
		}
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.has_update), shadowOf(dialog).getTitle().toString());
		// The expected message is the changelog body the stub serves for this query in the app's
		// language.
		assertEquals(StubJobs.fetch("http://portal.example/mxbrowser/changelog.jsp?version_code=2&language=" + AppConfig.language, null),
				shadowOf(dialog).getMessage().toString());
	}
}
