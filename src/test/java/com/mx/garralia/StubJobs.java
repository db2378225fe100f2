package com.mx.garralia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Waits for the launched app's background jobs and asks the stub server what it received. */
public final class StubJobs {
	private StubJobs() {
	}

	/** Polls for at most 10 s, idling the main looper (and its clock) between polls. */
	public static void waitFor(Callable<Boolean> check) throws Exception {
		// Times out on the wall clock and returns without failing, so callers assert again
		// afterwards.
		long end = System.currentTimeMillis() + 10000;
		while (!check.call() && System.currentTimeMillis() < end) {
			// The sleep lets background threads run. Each poll also advances the looper clock by
			// 500 ms, so about 100 polls move it up to about 50 s.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
	}

	/** GET (form == null) or form POST; returns the answer's body. */
	public static String fetch(String url, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		// An answer of 400 or more is read from the error stream, so its body is returned instead
		// of an IOException.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
