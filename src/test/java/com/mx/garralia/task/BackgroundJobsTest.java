/*
 * Runs three background jobs against StubServer after the main window starts: the daily online
 * ping of StatisticsReporter, the FeedbackNotifier reply shown in the message bar, and a task
 * built by TaskFactory from an id and run on TaskExecutor. StubJobs.waitFor polls for results
 * produced by the worker threads. StubJobs.fetch reads what the server recorded, and is also
 * called with a body to prepare the feedback reply. TODAY is the local date in yyyyMMdd, the form
 * kept in the date preferences.
 */
package com.mx.garralia.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.mx.braretro.TaskExecutor;
import com.mx.garralia.AppConfig;
import com.mx.garralia.StubJobs;
import com.mx.garralia.WindowLauncher;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.stubs.StubServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The daily online ping, feedback replies and tasks run by id. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
	private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

	@Test
	public void dailyPingIsSignedAndAcceptedOncePerDay() throws Exception {
		StubServer.start();
		// A past date makes the ping due as soon as the window starts.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("send_statistics_online_date", "20000101").commit();
		WindowLauncher.main();
		BrowserPreferences prefs = BrowserPreferences.getInstance();
		// The ping is done once the stored date turns to today, so that is what is polled.
		StubJobs.waitFor(() -> TODAY.equals(prefs.getString("send_statistics_online_date", "")));

		// The date is stored only on HTTP 200, which the server gives only for a matching vrf.
		assertEquals(TODAY, prefs.getString("send_statistics_online_date", ""));
		JSONArray pings = new JSONObject(StubJobs.fetch("http://stats.intl-host.example/phone-1/online", null)).getJSONArray("pings");
		// Exactly one ping must have arrived, so the start sent it only once.
		assertEquals(1, pings.length());
		assertEquals(AppConfig.deviceId, pings.getJSONObject(0).getString("imie"));
		assertEquals(AppConfig.appVersionName, pings.getJSONObject(0).getString("ver"));
		assertEquals("1.2", pings.getJSONObject(0).getString("vv"));

		// Once a day: not again today; on first use only today is stored; due on a later day.
		assertFalse(StatisticsReporter.shouldSendToday());
		// An empty date counts as first use: shouldSendToday returns false and also stores today,
		// as the next assert shows.
		prefs.putString("send_statistics_online_date", "");
		assertFalse(StatisticsReporter.shouldSendToday());
		assertEquals(TODAY, prefs.getString("send_statistics_online_date", ""));
		// Worked case: a stored 20000101 differs from TODAY, so the ping is due again.
		prefs.putString("send_statistics_online_date", "20000101");
		assertTrue(StatisticsReporter.shouldSendToday());
	}

	@Test
	public void feedbackReplyShowsInMessageBar() throws Exception {
		StubServer.start();
		Activity activity = WindowLauncher.main();
		// The reply is set up on the server for this device before FeedbackNotifier runs, so its
		// request finds exactly one reply.
		StubJobs.fetch("http://portal.example/feedback/feedback.php?deviceid=" + AppConfig.deviceId + "&action=reply", "content=Thanks");
		TaskExecutor.getInstance().execute(new FeedbackNotifier(activity));
		// Both existence and visibility are polled, because the button can be in the layout before
		// the bar is shown.
		StubJobs.waitFor(() -> activity.findViewById(R.id.command_btn) != null && activity.findViewById(R.id.command_btn).isShown());

		// The message is formatted with the reply count, here 1.
		assertEquals(activity.getString(R.string.feedback_message, 1), ((TextView) activity.findViewById(R.id.message)).getText().toString());
		TextView command = (TextView) activity.findViewById(R.id.command_btn);
		assertEquals(activity.getString(R.string.feedback_cmdtext), command.getText().toString());
		command.performClick();
		// The detail page opens through an OPEN_IN_NEW intent that carries the URL in the "url"
		// extra, not as data.
		Intent open = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals("com.mx.garralia.OPEN_IN_NEW", open.getAction());
		assertEquals(AppConfig.getDetailUrl(), open.getStringExtra("url"));
	}

	@Test
	public void taskByIdReportsStartAndFinishToRegisteredHandler() throws Exception {
		StubServer.start();
		WindowLauncher.main();
		// A thread-safe list, since it is read by the polling loop while the handler appends to
		// it.
		List<String> seen = new CopyOnWriteArrayList<String>();
		// Registered on the main looper under the same id as the task, it records what, arg1 and
		// arg2 of each message.
		TaskExecutor.getInstance().registerHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				seen.add(m.what + "/" + m.arg1 + "/" + m.arg2);
			}
		}, 8388628);
		// The task is built for id 8388628 with a null second argument and run on TaskExecutor.
		TaskExecutor.getInstance().execute(new TaskFactory().createTask(RuntimeEnvironment.getApplication(), null, 8388628));
		StubJobs.waitFor(() -> seen.size() >= 2);

		// Exact order matters: the start message carries 0/0 and the finish message 1/100, both
		// with the task id as what.
		assertEquals(List.of("8388628/0/0", "8388628/1/100"), seen);
	}
}
