package com.mx.garralia.skincenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.WindowLauncher;
import com.mx.garralia.addons.MxGridView;
import com.mx.garralia.download.DownloadProvider;
import com.mx.stubs.StubServer;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The skin store (reached from the skin center) lists the server's skins and downloads one. */
@RunWith(RobolectricTestRunner.class)
public class SkinStoreDownloadTest {

	/**
	 * Depth-first search for the first GridView whose adapter is an instance of adapterClass, or
	 * null when there is none. Matching on the adapter tells the official-skin grid apart from the
	 * store grid.
	 */
	static GridView findGrid(View view, Class<?> adapterClass) {
		if (view instanceof GridView && adapterClass.isInstance(((GridView) view).getAdapter())) {
			return (GridView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				GridView found = findGrid(((ViewGroup) view).getChildAt(i), adapterClass);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void storeListsTheServersSkinsAndDownloadsOne() throws Exception {
		StubServer.start();
		MxBrowserActivity main = WindowLauncher.launch();
		File dir = Files.createTempDirectory("skins").toFile();
		AppConfig.skinDir = dir.getPath() + "/";
		// Both paths point at the same temporary directory and end with "/"; the test later
		// expects the icon to be saved there as the package name plus ".png".
		AppConfig.downloadDir = dir.getPath() + "/";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The directory is registered with 100000 blocks in total, 50000 of them free and 50000
		// available.
		ShadowStatFs.registerStats(dir, 100000, 50000, 50000);

		// Skin center, then its last official cell: the skin store, delivered to the running window.
		main.handleCommand(32841, null);
		shadowOf(Looper.getMainLooper()).idle();
		MxGridView official = (MxGridView) findGrid((View) main.getViewManager().getCurrentView(),
				OfficialSkinViewWrapper$OfficialSkinAdapter.class);
		int last = official.getAdapter().getCount() - 1;
		official.performItemClick(official.getAdapter().getView(last, null, official), last, last);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("mx://skstore", open.getDataString());
		Method onNewIntent = MxBrowserActivity.class.getDeclaredMethod("onNewIntent", Intent.class);
		onNewIntent.setAccessible(true);
		// onNewIntent is protected, so reflection delivers the intent to the window that is
		// already running rather than starting a new activity.
		onNewIntent.invoke(main, open);
		shadowOf(Looper.getMainLooper()).idle();
		MxSkinStoreClientView store = (MxSkinStoreClientView) main.getViewManager().getCurrentView();

		// Polls for at most 200 × 50 ms, about 10 s, until the three items have arrived.
		for (int i = 0; i < 200 && store.skinItems.size() < 3; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The built-in skin, then the skins the server offers this app's version (Night Sky needs a newer app).
		assertEquals(3, store.skinItems.size());
		// Index 0 holds the built-in skin, so the server's skins start at index 1.
		SkinItem ocean = (SkinItem) store.skinItems.get(1);
		assertEquals("com.example.skin.ocean", ocean.packageName);
		assertEquals("Forest", ((SkinItem) store.skinItems.get(2)).name);
		assertTrue(ocean.needDownload);
		assertTrue(new File(dir, "com.example.skin.ocean.png").isFile());
		// A skin that is not installed is marked needDownload; its icon is saved in the directory
		// and cached under its package name.
		assertNotNull(store.bitmapCache.getBitmap("com.example.skin.ocean"));

		GridView grid = findGrid(store, SkinStoreAdapter.class);
		MxSkinStoreClientView.ReOfficalSKinItemView cell =
				(MxSkinStoreClientView.ReOfficalSKinItemView) grid.getAdapter().getView(1, null, grid);
		assertEquals("Ocean", cell.titleView.getText().toString());
		// Clicking the row starts an activity for the skin's link URL.
		cell.performClick(); // the row opens the skin's link
		assertEquals("http://fun.example/skins/com.example.skin.ocean",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		cell.actionButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The action button starts the download and then stops accepting clicks.
		assertFalse(cell.actionButton.isClickable());

		Cursor rows = main.getContentResolver().query(DownloadProvider.contentUri, null, null, null, null);
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals("http://portal.example/mxbrowser/skin/download/com.example.skin.ocean.apk",
				rows.getString(rows.getColumnIndexOrThrow("uri")));
		// The one download row holds the package URL; its hint is built from title, version name
		// and ".apk": "Ocean" + "1.0" + ".apk".
		assertEquals("Ocean1.0.apk", rows.getString(rows.getColumnIndexOrThrow("hint")));
		rows.close();
	}
}
