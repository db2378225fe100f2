package com.mx.garralia.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mx.melberio.AccountManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Accounts on the sign-in stand-in and bounded waiting for the app's background work. */
public final class TestAccounts {
	/**
	 * This counter keeps addresses unique even when two nanoTime readings match.
	 */
	private static int serial;

	private TestAccounts() {
	}

	/** A unique e-mail for a test. */
	public static String newEmail(String tag) {
		return tag + "." + System.nanoTime() + "." + (++serial) + "@mail.example";
	}

	/** Registers straight on the stand-in (setup for tests whose job is not registering). */
	public static void register(String email, String password) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://profile-api.user.vendor.example/register").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")
					+ "&app=test&device=test").getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// "\\A" makes the whole body one token. An empty body throws NoSuchElementException.
			String answer = s.useDelimiter("\\A").next();
			// Success is "code":0 in the answer, and the answer becomes the failure message.
			assertTrue(answer, answer.contains("\"code\":0"));
		}
	}

	/** A new user signed in through AccountManager, its profile loaded. */
	public static String signIn(String tag) throws Exception {
		String email = newEmail(tag);
		register(email, "secret-pw1");
		AccountManager.getInstance().login(email, "secret-pw1");
		// The test also waits for a nickname, so the profile load has finished and not just the
		// sign-in.
		waitFor(() -> AccountManager.isLoggedIn() && AccountManager.getCurrentUser().nickname.length() > 0);
		return email;
	}

	/** Polls up to 10 s, idling the main looper between polls; fails when the condition never holds. */
	public static void waitFor(BooleanSupplier condition) {
		assertTrue("condition not met in 10 s", poll(condition, 10000));
	}

	/** Polls up to millis; true when the condition came to hold. */
	public static boolean poll(BooleanSupplier condition, long millis) {
		// This uses real time, because background threads do not follow the looper's clock.
		long realEnd = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < realEnd) {
			// Idling runs results that background work posted to the main thread.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// The interrupt flag is restored and polling stops.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		// A final idle and check lets a result that arrived during the last sleep still count.
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}
}
