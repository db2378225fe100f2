/*
 * Posts one crash report to AppConfig.bugReportUrl through HttpClient2, building the pairs from
 * the handler only once run starts. Every failure is printed and swallowed, so the thread always
 * ends normally and the waiting handler can continue.
 */
package com.mx.lorrivex;

import com.mx.garralia.AppConfig;
import com.mx.garralia.util.HttpClient2;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

final class ReportSender extends Thread {
	
	private String report;
	private ExceptionHandler handler;
	
	ReportSender(ExceptionHandler handler,String report) {
		super();
		this.handler = handler;
		this.report = report;
	}
	
	public final void run() {
		HttpClient2 client = new HttpClient2();
		String server = AppConfig.bugReportUrl;
		try {
			client.post(server, handler.reportData(report));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
