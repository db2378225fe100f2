/*
 * Keeps application startup light. onCreate only installs the exception handler, string utilities,
 * heap target and cookie state, while the heavy module setup lives in initModules, which runs once
 * when a caller invokes it. initModules configures task execution, preferences, configuration and
 * broadcasting, and registers the JavaScript objects exposed to pages. It then brings up accounts,
 * the browser database, addons, skins, favorites sync, resources, statistics and user tips, and
 * finally announces the start with a broadcast. onTerminate closes the databases and releases the
 * broadcast manager.
 */
package com.mx.garralia;

import android.app.Application;
import android.content.Intent;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.mx.melberio.AccountManager;
import com.mx.garralia.addons.AddonManager;
import com.mx.garralia.addons.AddonManager2;
import com.mx.garralia.addons.ExPointFactory;
import com.mx.garralia.bookmark.FavoriteSyncReceiver;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.readmode.ReadModeDetectJsObj;
import com.mx.garralia.readmode.ReadModeNextJsObj;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.garralia.task.TaskFactory;
import com.mx.braretro.DatabaseManager;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.SkinManager;
import com.mx.braretro.TaskExecutor;
import com.mx.cyvonor.AppcenterLocalImpl;
import com.mx.cyvonor.GuestSignIn;
import com.mx.cyvonor.JsInterface;
import com.mx.cyvonor.JsObjMxBrowser;
import com.mx.cyvonor.NextPage;
import com.mx.calnovan.DbStringUtils;
import com.mx.lorrivex.ExceptionHandler;

import dalvik.system.VMRuntime;

public class MxBrowser extends Application {
	@Override
	public void onCreate() {
		final String tag = "browser";
		ExceptionHandler.register(this);
		DbStringUtils.init();
		// A higher target ratio of live data to heap size makes the heap grow less eagerly.
		VMRuntime.getRuntime().setTargetHeapUtilization(0.75f);

		// A new process always starts uninitialized, so initModules will run its full setup.
		this.initialized = false;

		// The sync manager singleton is created before CookieManager is used on the next line.
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeExpiredCookie();

		Log.i(tag, "==============  start create application ================");
	}

	private boolean initialized = false;

	public final void initModules() {
		final String tag = "browser";
		// Repeated calls return at once. The flag is set only at the very end, so a call that
		// threw midway would redo every step next time.
		if (this.initialized) {
			return;
		}

		Log.i(tag, "==============  start init application ================");
		TaskFactory taskFactory = new TaskFactory();
		TaskExecutor.getInstance().init(this, taskFactory);

		BrowserPreferences.getInstance().init(this);

		AppConfig.getInstance().init(this);

		SpecialUaManager.getInstance().init(this);

		MxBroadcastManager.getInstance().setContext(this);

		JsInterface.getInstance().init(this);

		// Each string registers a script object by name; the objects built below are registered as
		// instances.
		JsInterface.getInstance().registerJsObject("showunderline");

		JsInterface.getInstance().registerJsObject("hiderunderline");

		JsInterface.getInstance().registerJsObject("fakehtml5test");

		JsInterface.getInstance().registerJsObject("nightmode");

		JsInterface.getInstance().registerJsObject("daytimemode");

		JsInterface.getInstance().registerJsObject("test_timerrefresh");

		JsInterface.getInstance().registerJsObject("readutils");

		JsInterface.getInstance().registerJsObject("readmobile");

		JsInterface.getInstance().registerJsObject("readpc");

		JsInterface.getInstance().registerJsObject("readnight");

		JsInterface.getInstance().registerJsObject("applicationcenter");

		JsInterface.getInstance().registerJsObject("webviewinit");

		JsObjMxBrowser obj = new JsObjMxBrowser(this);
		JsInterface.getInstance().registerJsObject(obj);

		GuestSignIn signin = new GuestSignIn();
		JsInterface.getInstance().registerJsObject(signin);

		// The same NextPage class is registered twice, under the names nextpage and showsource.
		NextPage nextPage = new NextPage("nextpage", this);
		JsInterface.getInstance().registerJsObject(nextPage);

		NextPage nextPageCopy = new NextPage("showsource", this);
		JsInterface.getInstance().registerJsObject(nextPageCopy);

		ReadModeDetectJsObj detectObj = new ReadModeDetectJsObj("readdetect", this);
		JsInterface.getInstance().registerJsObject(detectObj);

		ReadModeNextJsObj nextObj = new ReadModeNextJsObj("readnext", this);
		JsInterface.getInstance().registerJsObject(nextObj);

		AppcenterLocalImpl jsImpl = new AppcenterLocalImpl("MXJSObject", this);
		JsInterface.getInstance().registerJsObject(jsImpl);

		ConnectivityReceiver.getInstance(this);

		WebView.enablePlatformNotifications();

		// Accounts get their own database file and name prefixes. They are set up before
		// BrowserDatabase, and auto-login runs only after both.
		AccountManager.getInstance().init2(this, "mxbrowser_default.db", "mxbrowser_", "mxa");

		BrowserDatabase.getInstance().init(this);

		// The remembered user was loaded with the user database; sign in again to renew its session.
		AccountManager.getInstance().autoLogin();

		ExPointFactory exPointFactory = new ExPointFactory();
		AddonManager2.getInstance().init(this, exPointFactory);

		AddonManager.getInstance().init(this);

		SkinManager.getInstance().setContext(this);

		final FavoriteSyncReceiver syncReceiver = FavoriteSyncReceiver.getInstance(this);
		syncReceiver.register();

		ResourceManager.getInstance().init(this);

		// Starts a resource download from AppConfig.updateUrl, which is read after AppConfig was
		// initialized above.
		ResourceManager.getInstance().download(AppConfig.updateUrl, true);

		StatisticsManager.getInstance().setContext(this);

		StatisticsManager.getInstance().init();
		UserGuideTipManager.getInstance().init(this);
		BrowserPreferences.getInstance().load();

		final String action = "com.mx.garralia.BROWSER_START";
		Intent intent = new Intent(action);
		// The broadcast is sent only after every module above is set up, just before the flag is
		// set, so receivers start after the full setup.
		MxBroadcastManager.getInstance().sendBroadcast(intent);

		this.initialized = true;
	}

	@Override
	public void onTerminate() {
		// Shuts down shared resources after the framework callback: databases held by
		// DatabaseManager are closed, then broadcasting is released.
		super.onTerminate();
		BrowserDatabase.getInstance();
		DatabaseManager.getInstance().closeAll();
		MxBroadcastManager.getInstance().release();
	}
}
