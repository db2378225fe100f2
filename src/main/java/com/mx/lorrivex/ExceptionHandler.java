/*
 * Catches uncaught thread exceptions and turns the stack trace into a list of name/value pairs,
 * adding AppConfig fields and a local timestamp. It posts that list on a separate ReportSender
 * thread. The crashing thread waits for the post to finish, then hands the same thread and
 * throwable to the handler it wraps, so reporting always comes before the usual crash handling.
 */
package com.mx.lorrivex;

import android.content.Context;
import android.text.format.DateFormat;

import com.mx.garralia.AppConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	public static String LOGTAG = "ExceptionHandler";
	/**
	 * Receives every exception after the report attempt; uncaughtException calls it without a null
	 * check.
	 */
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;

	public ExceptionHandler(
			Thread.UncaughtExceptionHandler pDefaultExceptionHandler) {
		defaultExceptionHandler = pDefaultExceptionHandler;
	}
	
	/**
	 * Only creates and starts a HandlerInstaller thread and returns without waiting; any
	 * installing is done by that object.
	 */
	public static void register(Context context){
		HandlerInstaller installer = new HandlerInstaller();
		installer.start();
	}

	public void uncaughtException(Thread t, Throwable e) {
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		String stacktrace = result.toString();
		// Returns only after the report thread ends or the wait is interrupted, so the delegation
		// below follows the post attempt.
		sendReport(stacktrace);
		defaultExceptionHandler.uncaughtException(t, e);
	}

	private void sendReport(String pStacktrace) {
		ReportSender sender = new ReportSender(this, pStacktrace);
		sender.start();
		try {
			sender.join();
		} catch (InterruptedException ie) {
			// Restores the interrupt flag and returns, so delegation still happens even if the
			// post is still in progress.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Package-private so ReportSender can build the payload on its own thread; AppConfig values
	 * are read at that moment.
	 */
	final List reportData(String pStacktrace) {
		return formatReportData(AppConfig.packageName, AppConfig.revision,
				AppConfig.osVersion, AppConfig.deviceModel, AppConfig.language,
				AppConfig.country, pStacktrace, AppConfig.versionCode);
	}

	private List formatReportData(String packageName, int packageRevision, String osVersion,
			String model, String langauge, String country, String stacktrace, int packageVersion) {
		List nameValuePairs = new ArrayList();
		nameValuePairs.add(new BasicNameValuePair("OS", "1"));
		// Uses the local time; "kk" is the hour of the day in the 1–24 range.
		String timestamp = "" + android.text.format.DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis());
		nameValuePairs.add(new BasicNameValuePair("AT_TIME", timestamp));
		nameValuePairs.add(new BasicNameValuePair("PACKAGE_NAME", packageName));
		nameValuePairs.add(new BasicNameValuePair("PACKAGE_REVISION", "" + packageRevision));
		nameValuePairs.add(new BasicNameValuePair("PHONE_MODEL", model));
		nameValuePairs.add(new BasicNameValuePair("ANDROID_VERSION", osVersion));
		nameValuePairs.add(new BasicNameValuePair("LANGUAGE", langauge));
		nameValuePairs.add(new BasicNameValuePair("COUNTRY", country));
		nameValuePairs.add(new BasicNameValuePair("STACK_TRACE", stacktrace));
		nameValuePairs.add(new BasicNameValuePair("PACKAGE_VERSION", "" + packageVersion));
		return nameValuePairs;
	}
}
