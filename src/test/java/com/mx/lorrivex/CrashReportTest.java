/*
 * Starts the stub server and the app's window launcher, lets a worker thread die with an unchecked
 * exception, then polls the stub's report list until a report arrives. It checks that exactly one
 * report was posted, carrying the thrown exception and the configured package name and language.
 */
package com.mx.lorrivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mx.garralia.AppConfig;
import com.mx.garralia.StubJobs;
import com.mx.garralia.WindowLauncher;
import com.mx.stubs.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An uncaught exception is reported to the crash report service. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	private static final String REPORTS = "http://portal.example/bugcollect/bugreport.php";

	@Test
	public void uncaughtExceptionIsPostedAsCrashReport() throws Exception {
		StubServer.start();
		WindowLauncher.main();
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("crash in a worker");
		});
		crashing.start();
		// Joining waits until the dying thread's uncaught-exception handling has run; the upload
		// may still finish later, hence the poll below.
		crashing.join();
		StubJobs.waitFor(() -> new JSONObject(StubJobs.fetch(REPORTS, null)).getJSONArray("reports").length() > 0);

		JSONArray reports = new JSONObject(StubJobs.fetch(REPORTS, null)).getJSONArray("reports");
		// A second entry would mean the same crash was reported twice.
		assertEquals(1, reports.length());
		JSONObject report = reports.getJSONObject(0);
		// The trace's first line is the exception's toString, "class: message"; the full trace is
		// the failure message.
		assertTrue(report.getString("STACK_TRACE"), report.getString("STACK_TRACE").startsWith("java.lang.IllegalStateException: crash in a worker"));
		assertEquals(AppConfig.packageName, report.getString("PACKAGE_NAME"));
		assertEquals(AppConfig.language, report.getString("LANGUAGE"));
	}
}
