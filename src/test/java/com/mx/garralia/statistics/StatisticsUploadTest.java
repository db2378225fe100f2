/*
 * Checks that StatisticsManager uploads recorded usage once per day. The upload at start-up is
 * held back by storing today's date in "send_statistics_date" beforehand. UI button clicks and web
 * counts are then recorded, the date is set to a past day, and init triggers the send. uploads
 * reads, as JSON, the list of uploads the server has received. SendStatisticsTask is then run
 * directly to check the same-day and first-run rules.
 */
package com.mx.garralia.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.mx.garralia.AppConfig;
import com.mx.garralia.StubJobs;
import com.mx.garralia.WindowLauncher;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.stubs.StubServer;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Usage statistics are recorded, zipped and uploaded as "file", once a day. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsUploadTest {
	private static final String UPLOADS = "http://stats.browser.example/android/ueip";
	/**
	 * Today in yyyyMMdd, the form used by the date preference and at the end of the upload's file
	 * name.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

	private static JSONArray uploads() throws Exception {
		return new JSONObject(StubJobs.fetch(UPLOADS, null)).getJSONArray("uploads");
	}

	@Test
	public void recordedStatisticsAreUploadedAsZipOnceADay() throws Exception {
		StubServer.start();
		// Already sent today: the start itself uploads nothing.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("send_statistics_date", TODAY).commit();
		WindowLauncher.main();
		// Counting the uploads received so far lets the checks ignore anything sent earlier.
		int before = uploads().length();
		StatisticsManager sm = StatisticsManager.getInstance();
		BrowserPreferences prefs = BrowserPreferences.getInstance();
		// Three clicks over two ids must give 2 ui.txt entries, and the two counts of one URL
		// below must give 1 webcount.txt entry.
		sm.recordUiButton(3, 32784);
		sm.recordUiButton(3, 32784);
		sm.recordUiButton(3, 32785);
		StatisticsManager.recordWebCount(1, "http://example.com/");
		StatisticsManager.recordWebCount(1, "http://example.com/");
		// A past date makes the upload due when init runs.
		prefs.putString("send_statistics_date", "20000101");
		sm.init();
		StubJobs.waitFor(() -> uploads().length() > before);

		assertEquals(before + 1, uploads().length());
		JSONObject upload = uploads().getJSONObject(before);
		// The file name must start with the device id and two underscores, and end with two
		// underscores, today's date and ".zip".
		assertTrue(upload.getString("file"), upload.getString("file").startsWith(AppConfig.deviceId + "__"));
		assertTrue(upload.getString("file"), upload.getString("file").endsWith("__" + TODAY + ".zip"));
		JSONObject entries = upload.getJSONObject("entries");
		assertEquals(2, entries.getInt("ui.txt"));
		assertEquals(1, entries.getInt("webcount.txt"));
		assertEquals(1, entries.getInt("user.txt"));

		// Once a day: not again the same day; on the first run ever only the date is stored.
		new SendStatisticsTask(sm).run();
		prefs.putString("send_statistics_date", "");
		new SendStatisticsTask(sm).run();
		// After the empty-date run, no send is pending, the stored date has become today and the
		// upload count is still before + 1.
		assertFalse(sm.sendPending);
		assertEquals(TODAY, prefs.getString("send_statistics_date", ""));
		assertEquals(before + 1, uploads().length());
	}
}
