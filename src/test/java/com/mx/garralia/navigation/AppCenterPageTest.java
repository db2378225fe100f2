package com.mx.garralia.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;

import com.mx.cyvonor.AppcenterLocalImpl;
import com.mx.cyvonor.JsObjMxBrowser;
import com.mx.garralia.AppConfig;
import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.WindowLauncher;
import com.mx.garralia.multiplesdk.MxWebClientView;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import com.mx.garralia.host.HostWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The page-based app center's MXJSObject answers, its links, and the app page. */
@RunWith(RobolectricTestRunner.class)
public class AppCenterPageTest {

	private static final String CALLBACK_HEAD = "javascript:( function () { MXScriptObject.nativeCallback('";

	private static MxAppCenterActivity4JS openCenter() {
		WindowLauncher.main();
		return (MxAppCenterActivity4JS) WindowLauncher.start(new Intent(RuntimeEnvironment.getApplication(), MxAppCenterActivity4JS.class));
	}

	/** Calls MXJSObject.invoke as the page's script does and returns the answer handed to the callback. */
	private static JSONObject ask(MxAppCenterActivity4JS center, String request, String callbackId) throws Exception {
		AppcenterLocalImpl bridge = (AppcenterLocalImpl) shadowOf(center.webView).getJavascriptInterface("MXJSObject");
		bridge.invoke(request);
		shadowOf(Looper.getMainLooper()).idle();
		String url = HostWebView.of(center.webView).getLastScript();
		assertTrue(url, url.startsWith(CALLBACK_HEAD + callbackId + "',"));
		assertTrue(url, url.endsWith("); })();"));
		return new JSONObject(url.substring((CALLBACK_HEAD + callbackId + "',").length(), url.length() - "); })();".length()));
	}

	private static Set<String> dialUrls() {
		Set<String> urls = new HashSet<String>();
		Cursor c = QuickDialDbWrapper.getRawQuickDials();
		while (c.moveToNext()) {
			urls.add(c.getString(c.getColumnIndex("url")));
		}
		c.close();
		return urls;
	}

	@Test
	public void getDeviceInfoAnswersTheDeviceWithAnEscapedCallbackId() throws Exception {
		MxAppCenterActivity4JS center = openCenter();
		JSONObject answer = ask(center, "{\"sel\":\"getDeviceInfo\",\"args\":[],\"callbackId\":\"cb 1'\"}", "cb\\u00201\\u0027");
		assertEquals(1, answer.getInt("status"));
		JSONObject info = answer.getJSONObject("userInfo");
		assertEquals("Android", info.getString("os"));
		assertEquals(Build.VERSION.SDK_INT, info.getInt("osVer"));
		assertEquals(AppConfig.deviceId, info.getString("deviceId"));
		assertEquals(AppConfig.deviceModel, info.getString("deviceMode"));
		assertEquals(1, info.getInt("deviceType"));
	}

	@Test
	public void getAppInfoAnswersChannelVersionAndLanguage() throws Exception {
		MxAppCenterActivity4JS center = openCenter();
		JSONObject info = ask(center, "{\"sel\":\"getAppInfo\",\"callbackId\":\"7\"}", "7").getJSONObject("userInfo");
		assertEquals(String.valueOf(AppConfig.channelId), info.getString("channelId"));
		assertEquals(String.valueOf(AppConfig.versionCode), info.getString("versionCode"));
		assertEquals(String.valueOf(AppConfig.language), info.getString("lang"));
		assertEquals(String.valueOf(AppConfig.country), info.getString("country"));
	}

	@Test
	public void addQuickAccessAddsTheAppOnceAndFetchesItsIcon() throws Exception {
		com.mx.stubs.StubServer.start();
		MxAppCenterActivity4JS center = openCenter();
		int max = QuickDialDbWrapper.getMaxPosition();
		String request = "{\"sel\":\"addQuickAccess\",\"callbackId\":\"a\",\"args\":[{\"appUrl\":\"http://apps.example/webapp/app/1.html\","
				+ "\"appIcon\":\"http://portal.example/mxbrowser/icon/Headlines.png\",\"appName\":\"Headlines\"}]}";
		assertEquals(1, ask(center, request, "a").getInt("status"));
		Cursor row = BrowserDatabase.getInstance().getCurrentDatabase().rawQuery(
				"select title, source, position from mxquickdial where url=?", new String[] {"http://apps.example/webapp/app/1.html"});
		assertTrue(row.moveToFirst());
		assertEquals("Headlines", row.getString(0));
		assertEquals(3, row.getInt(1));
		assertEquals(max + 1, row.getInt(2));
		row.close();

		int count = QuickDialDbWrapper.getQuickDialCount();
		assertEquals(-1, ask(center, request, "a").getInt("status"));
		assertEquals(count, QuickDialDbWrapper.getQuickDialCount());

		// The icon comes from the stub server on a worker thread.
		byte[] icon = null;
		long end = System.currentTimeMillis() + 10000;
		while (icon == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Cursor c = BrowserDatabase.getInstance().getCurrentDatabase().rawQuery(
					"select icon from mxquickdial where url=?", new String[] {"http://apps.example/webapp/app/1.html"});
			c.moveToFirst();
			icon = c.getBlob(0);
			c.close();
			Thread.sleep(50);
		}
		assertNotNull(icon);
	}

	@Test
	public void getQuickAccessListAnswersEveryStoredUrl() throws Exception {
		MxAppCenterActivity4JS center = openCenter();
		QuickDialDbWrapper.insertQuickDial("Chess", "http://fun.example/chess", null, null, 3, QuickDialDbWrapper.getMaxPosition() + 1);
		JSONArray list = ask(center, "{\"sel\":\"getQuickAccessList\",\"callbackId\":\"q\"}", "q").getJSONArray("userInfo");
		Set<String> answered = new HashSet<String>();
		for (int i = 0; i < list.length(); i++) {
			answered.add(list.getString(i));
		}
		assertEquals(dialUrls(), answered);
		assertTrue(answered.contains("http://fun.example/chess"));
	}

	@Test
	public void centerLinksStayAndOtherLinksOpenTheAppPage() {
		MxAppCenterActivity4JS center = openCenter();
		WebView web = center.webView;
		assertEquals(MxAppCenterActivity4JS.CENTER_URL, shadowOf(web).getLastLoadedUrl());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).clearNextStartedActivities();

		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://apps.example/webapp/?cateid=12"));
		assertEquals("http://apps.example/webapp/?cateid=12", shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(app).getNextStartedActivity());

		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://mm.browser.example/game/"));
		assertEquals("http://apps.example/webapp/?cateid=12", shadowOf(web).getLastLoadedUrl());
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(MxAppCenterActivity4JSWebView.class.getName(), page.getComponent().getClassName());
		assertEquals("http://mm.browser.example/game/", page.getStringExtra("currentUrl"));
	}

	@Test
	public void appPageKeepsLinksInPlaceAndOpensAnOfferedFile() {
		WindowLauncher.main();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MxAppCenterActivity4JSWebView.class);
		intent.putExtra("currentUrl", "http://apps.example/webapp/app/2.html");
		MxAppCenterActivity4JSWebView page = (MxAppCenterActivity4JSWebView) WindowLauncher.start(intent);
		assertEquals("http://apps.example/webapp/app/2.html", shadowOf(page.webView).getLastLoadedUrl());
		assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "http://other.example/x"));
		assertEquals("http://other.example/x", shadowOf(page.webView).getLastLoadedUrl());

		page.onDownloadStart("http://other.example/app.apk", "ua", null, "application/vnd.android.package-archive", 10);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Open", dialog.getItems()[1].toString());
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		dialog.clickOnItem(1);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://other.example/app.apk", open.getDataString());
		assertEquals("application/vnd.android.package-archive", open.getType());
		assertFalse(page.isFinishing());
	}

	@Test
	public void aWebPageCanInstallWebAppsOnlyFromTheAppCenter() {
		com.mx.stubs.StubServer.start();
		MxBrowserActivity activity = WindowLauncher.openPage("http://fun.example/kites");
		WebView web = ((MxWebClientView) activity.getViewManager().getCurrentView()).getWebView();
		JsObjMxBrowser browser = (JsObjMxBrowser) shadowOf(web).getJavascriptInterface("mmbrowser");
		File file = new File("/sdcard/webapp/tides.zip");
		file.delete();
		browser.installWebApp("http://fun.example/tides.zip");
		assertFalse(file.exists());
	}
}
