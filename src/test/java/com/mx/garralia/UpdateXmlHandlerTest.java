/*
 * Feeds hand-built update XML straight into UpdateXmlHandler through XmlReader and checks what
 * each section does: resource downloads with their stored versions, configuration writes, version
 * broadcasts and scheduled notification alarms. setUp starts StubServer and initialises the
 * preferences, app config, broadcast manager and resource manager singletons against the
 * Robolectric application before each test. Effects are read back from preferences, files on disk,
 * the application's recorded broadcasts and the shadow alarm manager.
 */
package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.resource.XmlReader;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.stubs.StubServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The branches of the update answer (resources, configuration, version, notification). */
@RunWith(RobolectricTestRunner.class)
public class UpdateXmlHandlerTest {
	/**
	 * Base URL served by StubServer, which setUp starts before every test.
	 */
	private static final String RES = "http://portal.example/mxbrowser/";
	private Application app;
	private BrowserPreferences prefs;

	@Before
	public void setUp() {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		prefs = BrowserPreferences.getInstance();
		prefs.init(app);
		AppConfig.getInstance().init(app);
		MxBroadcastManager.getInstance().setContext(app);
		ResourceManager.getInstance().init(app);
	}

	private void parse(String body) throws Exception {
		// Wraps a single section in an update root with an XML declaration, the shape the handler
		// parses.
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n" + body + "\n</update>\n";
		new XmlReader(new UpdateXmlHandler(ResourceManager.getInstance())).parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	private List<Intent> sent(String action) {
		// getBroadcastIntents returns every broadcast sent so far, so counts build up across parse
		// calls within one test.
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
	}

	@Test
	public void resourceIsDownloadedWhenNewerOrMissing() throws Exception {
		String item = "<resource><item name=\"quickdial\" version=\"%d\" url=\"" + RES + "res/quickdial\"/></resource>";
		// With no stored version and no file, version 3 triggers a download, stores the version
		// and broadcasts the resource name.
		parse(String.format(item, 3));
		File file = new File(ResourceManager.getResourcePath("quickdial"));
		assertEquals(StubJobs.fetch(RES + "res/quickdial", null), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		assertEquals(3, prefs.getInt("res.quickdial.ver", 0));
		assertEquals("quickdial", sent("com.mx.garralia.RES_DOWNLOAD").get(0).getStringExtra("resource"));

		// The same version with the file present downloads nothing, so the count stays at 1.
		parse(String.format(item, 3));
		assertEquals(1, sent("com.mx.garralia.RES_DOWNLOAD").size());

		// Deleting the file makes the same version count as missing, so it is fetched again and
		// the count becomes 2.
		assertTrue(file.delete());
		parse(String.format(item, 3));
		assertTrue(file.exists());
		assertEquals(2, sent("com.mx.garralia.RES_DOWNLOAD").size());
	}

	@Test
	public void configurationHonoursWriteOptions() throws Exception {
		prefs.putString("kept", "mine");
		// An empty option always overwrites, write-if-no-set writes only to an unset key, and
		// write-on-first writes only on first use.
		String config = "<configuration><item key=\"plain\" value=\"%1$s\" option=\"\"/>"
				+ "<item key=\"kept\" value=\"%1$s\" option=\"write-if-no-set\"/><item key=\"unset\" value=\"%1$s\" option=\"write-if-no-set\"/>"
				+ "<item key=\"first\" value=\"%1$s\" option=\"write-on-first\"/></configuration>";
		parse(String.format(config, "a"));
		assertEquals("a", prefs.getString("plain", null));
		assertEquals("mine", prefs.getString("kept", null));
		assertEquals("a", prefs.getString("unset", null));
		assertEquals("a", prefs.getString("first", null));
		// The first parse clears is_first_use, which is why the second pass leaves "first" at "a".
		assertFalse(prefs.getBoolean("is_first_use", true));

		parse(String.format(config, "b"));
		assertEquals("b", prefs.getString("plain", null));
		assertEquals("a", prefs.getString("unset", null));
		assertEquals("a", prefs.getString("first", null));
	}

	@Test
	public void versionIsAnnouncedOnlyWhenNewer() throws Exception {
		// The browser URL carries surrounding spaces and the assertion expects them trimmed; &amp;
		// in the XML reaches the handler as &.
		String version = "<version><item name=\"browser\" version=\"%d\" url=\" " + RES + "download/browser-2.apk \" autoupdate=\"%s\"/>"
				+ "<item name=\"message\" url=\"" + RES + "changelog.jsp?version_code=2&amp;language=en\"/></version>";
		ResourceManager.getInstance().forceUpdate = false;
		// versionCode + 1 is newer than the running app, so the broadcast announces a new version.
		parse(String.format(version, AppConfig.versionCode + 1, ""));
		Intent newer = sent("com.mx.garralia.VERSION_UPDATE").get(0);
		assertTrue(newer.getBooleanExtra("has_new_version", false));
		assertEquals(RES + "download/browser-2.apk", newer.getStringExtra("new_version_url"));
		assertEquals(AppConfig.versionCode + 1, prefs.getInt("new_version", 0));
		// The stored changelog is the body fetched from the message URL, not the URL itself.
		assertEquals(StubJobs.fetch(RES + "changelog.jsp?version_code=2&language=en", null), prefs.getString("new_version_changelog", null));

		parse(String.format(version, AppConfig.versionCode, ""));
		// An equal version still broadcasts, but with has_new_version false.
		assertFalse(sent("com.mx.garralia.VERSION_UPDATE").get(1).getBooleanExtra("has_new_version", true));

		// A forced check of a release marked autoupdate="false" announces nothing.
		ResourceManager.getInstance().forceUpdate = true;
		parse(String.format(version, AppConfig.versionCode + 1, "false"));
		// Advances the main looper six seconds so that any delayed broadcast would have been sent;
		// the count staying at 2 shows none was.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(2, sent("com.mx.garralia.VERSION_UPDATE").size());
	}

	@Test
	public void newerNotificationIsScheduledOnce() throws Exception {
		String notice = "<notification><item version=\"4\" url=\"" + RES + "notice.jsp?version=1\"/></notification>";
		parse(notice);
		// The second parse sees the same version 4 and must not schedule a second alarm.
		parse(notice);
		List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService("alarm")).getScheduledAlarms();
		assertEquals(1, alarms.size());
		// getSavedIntent unwraps the intent held by the alarm's PendingIntent.
		Intent intent = shadowOf(alarms.get(0).operation).getSavedIntent();
		assertEquals("com.mx.garralia.SHOW_NOTIFYCATION", intent.getAction());
		// The notification extra carries the fetched body, not the URL.
		assertEquals(StubJobs.fetch(RES + "notice.jsp?version=1", null), intent.getStringExtra("notification"));
		assertEquals(4, prefs.getInt("res.notification.ver", 0));
	}
}
