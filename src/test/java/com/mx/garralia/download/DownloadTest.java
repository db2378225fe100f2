/*
 * Runs real HTTP downloads from a loopback HttpServer through the app's download path and checks
 * the stored rows and files. One test starts at a page's onDownloadStart, goes through the name
 * prompt, the row in DownloadProvider and the service start, then drives DownloadService until the
 * row reaches status 200 and the file matches the served bytes. Another creates a task from the
 * downloads screen's URL field and checks that the type and length stored come from the server's
 * headers. The remaining tests call the selection parser, file-name guessing and status checks
 * directly. Rows are read back through readInt and readString.
 */
package com.mx.garralia.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.WindowLauncher;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** A page's download goes through the name prompt, the provider and the service. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * Set only by tests that serve files; stop shuts it down after each test so its port and
	 * thread do not outlive the test.
	 */
	private HttpServer server;

	@org.junit.Before
	public void launch() {
		// Each test gets a freshly launched browser activity.
		main = WindowLauncher.launch();
	}

	private MxBrowserActivity main;

	@After
	public void stop() {
		if (server != null) {
			// Zero delay stops the server at once without waiting for open exchanges.
			server.stop(0);
		}
	}

	@Test
	public void pageDownloadIsPromptedQueuedAndFetched() throws Exception {
		byte[] body = new byte[10000];
		for (int i = 0; i < body.length; i++) {
			// Multiplying by 7 gives a repeating but varied byte pattern, so a dropped, repeated
			// or shifted chunk fails the byte comparison.
			body[i] = (byte) (i * 7);
		}
		// Port 0 lets the system choose a free port; it is read back through getAddress when the
		// URLs are built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/files/data.bin", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/data.bin";

		File dir = Files.createTempDirectory("downloads").toFile();
		AppConfig.downloadDir = dir.getPath() + "/";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(dir, 100000, 50000, 50000);
		Intent view = new Intent(Intent.ACTION_VIEW);
		view.setDataAndType(Uri.fromParts("file", "", null), "application/octet-stream");
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "org.example.viewer";
		viewer.activityInfo.name = "org.example.viewer.View";
		// Gives the package manager an activity that matches a file view intent of this type, so a
		// lookup for a viewer of the downloaded file can find one.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(view, viewer);

		main.openUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/", true);
		shadowOf(Looper.getMainLooper()).idle();
		MxWebClientView page = (MxWebClientView) main.getViewManager().getCurrentView();
		// Simulates the page handing over a download; the quoted filename in the disposition is
		// what the prompt should offer.
		page.onDownloadStart(url, "test-agent", "attachment; filename=\"data.bin\"",
				"application/octet-stream", body.length);
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("data.bin", ((EditText) prompt.findViewById(R.id.download_name)).getText().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Cursor rows = main.getContentResolver().query(DownloadProvider.contentUri, null, null, null, null);
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals(url, rows.getString(rows.getColumnIndexOrThrow("uri")));
		assertEquals("data.bin", rows.getString(rows.getColumnIndexOrThrow("hint")));
		Uri row = android.content.ContentUris.withAppendedId(DownloadProvider.contentUri,
				rows.getLong(rows.getColumnIndexOrThrow("_id")));
		rows.close();
		// Robolectric records service starts instead of running them, so the recorded intent is
		// fetched and used to build the service by hand.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());

		// create then startCommand follows the order the system uses when a service is started.
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		int status = 0;
		// Polls up to 200 times with 50 ms sleeps, about ten seconds, draining the looper each
		// time so main-thread work from the fetch can run.
		for (int i = 0; i < 200 && status != 200; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			status = readInt(main, row, "status");
		}
		assertEquals(200, status);
		// Every one of the 10000 served bytes must be counted.
		assertEquals(body.length, readInt(main, row, "current_bytes"));
		File file = new File(readString(main, row, "_data"));
		// Canonical paths are compared so symbolic links or relative parts in the temp path do not
		// break the check.
		assertEquals(dir.getCanonicalPath(), file.getParentFile().getCanonicalPath());
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void newTaskTakesTypeAndLengthFromTheServersHeaders() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/get", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "application/pdf");
			exchange.sendResponseHeaders(200, 3);
			exchange.getResponseBody().write(new byte[3]);
			exchange.close();
		});
		server.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main.handleCommand(32777, null);
		DownloadActivity screen = (DownloadActivity) WindowLauncher.follow(main);
		// Opens the form for a new task by URL.
		screen.handleCommand(32772, null);
		((EditText) screen.findViewById(R.id.downloader_url_edit))
				.setText("http://127.0.0.1:" + server.getAddress().getPort() + "/get");
		// Submits the form; the header request runs off the test thread, so the test polls for the
		// stored type below.
		screen.handleCommand(32779, null);
		// Reading the table URI returns the first row, the only task here; waits up to about five
		// seconds.
		for (int i = 0; i < 100 && readString(main, DownloadProvider.contentUri, "mimetype") == null; i++) {
			Thread.sleep(50);
		}
		assertEquals("application/pdf", readString(main, DownloadProvider.contentUri, "mimetype"));
		// 3 is the length the handler sent with sendResponseHeaders.
		assertEquals(3, readInt(main, DownloadProvider.contentUri, "total_bytes"));
	}

	@Test
	public void providerSelectionAcceptsOnlyKnownColumnsAndQuotedValues() {
		HashSet<String> columns = new HashSet<String>(Arrays.asList("status", "uri", "_data"));
		// Accepted: known columns compared with quoted values, combined with AND and OR, inside
		// balanced parentheses, and IS NULL.
		DownloadController.parseSelection("status >= '200'", columns);
		DownloadController.parseSelection("(status = '192' OR status = '193') AND _data IS NULL", columns);
		// Rejected, in order: an unknown column, an unquoted value, an unclosed parenthesis, a
		// trailing second statement and an unclosed quote. Each must raise
		// IllegalArgumentException, and fail names the string that got through.
		for (String bad : new String[] { "secret = '1'", "status = 200", "(status = '1'", "status = '1'; DROP",
				"status = 'open" }) {
			try {
				DownloadController.parseSelection(bad, columns);
				fail(bad);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void fileNameComesFromDispositionElseFromUrl() {
		// The disposition's filename wins over the URL, whose last path segment would be get.
		assertEquals("report.pdf", DownloadManager.guessFileName("http://127.0.0.1/get?id=1",
				"attachment; filename=\"report.pdf\"", "application/pdf"));
		// Without a disposition the name is the last segment of the URL path.
		assertEquals("song.mp3", DownloadManager.guessFileName("http://127.0.0.1/music/song.mp3", null,
				"audio/mpeg"));
		assertTrue(DownloadProvider.isStatusCompleted(200) && DownloadProvider.isStatusFailed(404)
				&& !DownloadProvider.isStatusCompleted(192));
	}

	/**
	 * Returns -1 when the query finds no row; the cursor is closed either way.
	 */
	private static int readInt(MxBrowserActivity context, Uri row, String column) {
		Cursor c = context.getContentResolver().query(row, new String[] { column }, null, null, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : -1;
		} finally {
			c.close();
		}
	}

	/**
	 * Returns null when the query finds no row; the cursor is closed either way.
	 */
	private static String readString(MxBrowserActivity context, Uri row, String column) {
		Cursor c = context.getContentResolver().query(row, new String[] { column }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
