/*
 * Builds the skin settings list from three sources and checks how they merge: an older installed
 * skin package, the app's built-in skin and the catalogue from the stub server. The test installs
 * the package, points the saved skin at a package that is absent, sends skin and download folders
 * to a temp dir with mounted storage and free space, then waits for the rows and preview images.
 * It then checks selection, pinned flags and the update label. Finally it checks that a tap on an
 * installed skin saves it as the default and that a tap on a server-only skin queues one download.
 */
package com.mx.garralia.clientviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.WindowLauncher;
import com.mx.garralia.download.DownloadProvider;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.stubs.StubServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The skin settings list joins the installed skins with the server's list. */
@RunWith(RobolectricTestRunner.class)
public class SkinSettingsListTest {

	/**
	 * Linear search of skinList by package name, returning null when it is absent.
	 */
	private static SkinItem row(MxSkinSettingsClientView view, String packageName) {
		for (Object o : view.skinList) {
			if (((SkinItem) o).packageName.equals(packageName)) {
				return (SkinItem) o;
			}
		}
		return null;
	}

	private static void click(ListView list, MxSkinSettingsClientView view, SkinItem item) {
		// The item's index in skinList serves as both the click position and the id.
		int position = view.skinList.indexOf(item);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listShowsServerAndInstalledSkinsAppliesAndDownloads() throws Exception {
		// An older Ocean is installed; the server offers Ocean 1.0 and Forest.
		PackageInfo ocean = new PackageInfo();
		ocean.packageName = "com.example.skin.ocean";
		ocean.versionName = "0.9";
		ocean.versionCode = 0;
		ocean.applicationInfo = new ApplicationInfo();
		ocean.applicationInfo.packageName = ocean.packageName;
		ocean.applicationInfo.metaData = new Bundle();
		// The package carries the MX_BROWSER_SKIN metadata key, as the skin list expects from an
		// installed skin package.
		ocean.applicationInfo.metaData.putString("MX_BROWSER_SKIN", "ocean");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(ocean);
		// The chosen skin was uninstalled meanwhile, so the app paints with its own.
		RuntimeEnvironment.getApplication().getSharedPreferences("skin", 0).edit()
				.putString("default_skin_name", "com.example.skin.gone").commit();
		StubServer.start();
		MxBrowserActivity main = WindowLauncher.launch();
		File dir = Files.createTempDirectory("skins").toFile();
		AppConfig.skinDir = dir.getPath() + "/";
		AppConfig.downloadDir = dir.getPath() + "/";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Gives the temp dir 100000 blocks with 50000 free and available, so storage reports room
		// for the downloads.
		ShadowStatFs.registerStats(dir, 100000, 50000, 50000);

		main.openUrl("mx://views/com.mx.garralia.clientviews.MxSkinSettingsClientView", true);
		shadowOf(Looper.getMainLooper()).idle();
		MxSkinSettingsClientView view = (MxSkinSettingsClientView) main.getViewManager().getCurrentView();
		// Polls up to 200 times at 50 ms, about ten seconds, until three rows exist and Forest's
		// preview image has been written.
		for (int i = 0; i < 200 && (view.skinList.size() < 3 || !new File(dir, "com.example.skin.forest.png").isFile()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, view.skinList.size());
		assertNotNull(row(view, main.getPackageName()));
		SkinItem installed = row(view, "com.example.skin.ocean");
		SkinItem offered = row(view, "com.example.skin.forest");
		// The installed Ocean has an update on the server; Forest is only on the server.
		assertTrue(installed.selected);
		assertFalse(installed.pinned);
		assertTrue(offered.pinned);
		assertTrue(new File(dir, "com.example.skin.ocean.png").isFile());
		assertTrue(new File(dir, "com.example.skin.forest.png").isFile());
		// The server's nightsky entry never becomes a row.
		assertNull(row(view, "com.example.skin.nightsky"));

		ListView list = findList(view);
		// Ocean's version cell shows the has_update string because the server offers version 1.0
		// and the installed one is 0.9.
		assertEquals(main.getString(R.string.has_update),
				((TextView) list.getAdapter().getView(view.skinList.indexOf(installed), null, list).findViewById(R.id.skin_version)).getText().toString());

		// A tap on an installed skin (the built-in one) applies it; a tap on the server's skin downloads its package.
		click(list, view, row(view, main.getPackageName()));
		assertEquals(main.getPackageName(), main.getSharedPreferences("skin", 0).getString("default_skin_name", null));
		click(list, view, offered);
		// The download table holds exactly one row, whose hint joins the skin name and the server
		// version into Forest1.2.apk.
		Cursor rows = main.getContentResolver().query(DownloadProvider.contentUri, null, null, null, null);
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals("http://portal.example/mxbrowser/skin/download/com.example.skin.forest.apk",
				rows.getString(rows.getColumnIndexOrThrow("uri")));
		assertEquals("Forest1.2.apk", rows.getString(rows.getColumnIndexOrThrow("hint")));
		rows.close();
	}

	/**
	 * Depth-first search for the first ListView, the given view included, or null when there is
	 * none.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}
}
