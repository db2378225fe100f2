/*
 * Drives the skin center's DIY wallpaper grid in a launched browser window and checks both ways a
 * wallpaper gets applied. Before each test, openSkinCenter starts StubServer, launches the window
 * and points the DIY and download directories at one fresh temporary directory. It also reports
 * storage as mounted with free space, sends command 32841 and finds the grid whose adapter is a
 * DiySkinCursorAdapter. The first test follows server pictures from listing to download to the
 * "skin" preferences and DiySkinDao rows; the second feeds a generated picture through the gallery
 * and CropImage results. waitFor, position and click poll, locate and tap cells while running the
 * main looper so posted work completes.
 */
package com.mx.garralia.skincenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.mx.braretro.SkinManager;
import com.mx.camera.CropImage;
import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.WindowLauncher;
import com.mx.garralia.download.DownloadProvider;
import com.mx.stubs.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** DIY wallpaper: recommended pictures from the server, and a picture of one's own, cropped. */
@RunWith(RobolectricTestRunner.class)
public class DiyWallpaperTest {
	/**
	 * Window launched in setup; its view manager holds the skin center view and its preferences
	 * are what pref reads.
	 */
	private MxBrowserActivity main;
	/**
	 * New temporary directory for each test, used as both AppConfig.diySkinDir and
	 * AppConfig.downloadDir, so downloaded and cropped pictures end up here.
	 */
	private File dir;
	/**
	 * Found once in setup, but its adapter is asked again on every lookup, so cells reflect later
	 * database changes.
	 */
	private GridView grid;

	@Before
	public void openSkinCenter() throws Exception {
		// Started before the window launches, so every request from launch onward can reach it.
		StubServer.start();
		main = WindowLauncher.launch();
		dir = Files.createTempDirectory("diyskin").toFile();
		// Both settings name the same folder; the gallery test later checks that the cropped
		// file's parent is this directory.
		AppConfig.diySkinDir = dir.getPath() + "/";
		AppConfig.downloadDir = dir.getPath() + "/";
		// Mounted state plus the registered StatFs figures (100000 blocks, 50000 free and 50000
		// available) make storage look present with room before any download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(dir, 100000, 50000, 50000);
		// Command 32841 opens the skin center; idling the looper lets its view be built before the
		// grid is searched for.
		main.handleCommand(32841, null);
		shadowOf(Looper.getMainLooper()).idle();
		// Reuses SkinStoreDownloadTest.findGrid, a depth-first search of the current view tree for
		// a GridView whose adapter is a DiySkinCursorAdapter.
		grid = SkinStoreDownloadTest.findGrid((View) main.getViewManager().getCurrentView(), DiySkinCursorAdapter.class);
	}

	/**
	 * Polls at most 200 times with 50 ms sleeps, about 10 seconds, idling the main looper after
	 * each sleep so posted results arrive; the last assert fails the test if the condition never
	 * held.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Maps a DiySkinDao row id to its grid position by building each cell and reading its
	 * DiySkinItem tag; cells without a tag are skipped, and -1 means no cell has that id.
	 */
	private int position(int rowId) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			DiySkinItem item = (DiySkinItem) grid.getAdapter().getView(i, null, grid).getTag();
			if (item != null && item.id == rowId) {
				return i;
			}
		}
		return -1;
	}

	private void click(int position) {
		// Clicks with a freshly built cell, using the position as both position and id, then idles
		// so dialogs and preference writes caused by the click happen before the caller checks.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A null result means the key was never written to the "skin" preferences.
	 */
	private String pref(String key) {
		return main.getSharedPreferences("skin", 0).getString(key, null);
	}

	@Test
	public void recommendedPicturesAreListedDownloadedAndApplied() throws Exception {
		String url = "http://portal.example/mxbrowser/skin/pics/Meadow.png";
		// The server's three pictures join the built-in one and the "add" cell, with their thumbnails.
		waitFor(() -> grid.getAdapter().getCount() == 5 && DiySkinDao.findByUrl(url) != null
				&& DiySkinDao.findByUrl(url).thumbnailPath != null);
		// Besides the rows, listing the server pictures must leave this flag set in the "skin"
		// preferences.
		assertTrue(main.getSharedPreferences("skin", 0).getBoolean("diypic_is_downloaded", false));
		DiySkinInfo meadow = DiySkinDao.findByUrl(url);
		assertEquals("Meadow", meadow.name);
		// The thumbnail is decoded from its stored path and must be 64 pixels wide, while the full
		// picture checked below is 320.
		assertEquals(64, BitmapFactory.decodeFile(meadow.thumbnailPath).getWidth());

		// A tap asks to download the picture; once it is there a tap makes it the wallpaper.
		click(position(meadow.id));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog's positive button starts the download; the DiySkinDao row is polled until it
		// reaches STATE_DOWNLOADED.
		waitFor(() -> DiySkinDao.findByUrl(url).downloadState == DiySkinItem.STATE_DOWNLOADED);
		String picture = DiySkinDao.findByUrl(url).path;
		assertEquals(320, BitmapFactory.decodeFile(picture).getWidth());
		// Waits for the rebuilt cell, not only the row, to show STATE_DOWNLOADED before tapping
		// again; the position is looked up afresh on each poll, since it can be -1 while the grid
		// refreshes.
		waitFor(() -> position(meadow.id) >= 0 && ((DiySkinItem) grid.getAdapter().getView(position(meadow.id), null, grid)
				.getTag()).downloadState == DiySkinItem.STATE_DOWNLOADED);
		click(position(meadow.id));
		// Applying names the DIY wallpaper package as the skin and stores the downloaded file's
		// path as its picture.
		assertEquals("com.mx.garralia.skin.diy", pref("default_skin_name"));
		assertEquals(picture, pref("diy_skin_pic"));
		assertTrue(SkinManager.getInstance().isDiySkin());
		assertTrue(DiySkinDao.findByUrl(url).isSelected);

		// The wallpaper skin package is not installed: it is offered for download.
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button of the newest dialog queues the download; idling lets the
		// DownloadProvider row be written before the query.
		shadowOf(Looper.getMainLooper()).idle();
		Cursor rows = main.getContentResolver().query(DownloadProvider.contentUri, null, null, null, null);
		assertTrue(rows.moveToFirst());
		assertEquals("http://portal.example/mxbrowser/skin/diyskin.apk", rows.getString(rows.getColumnIndexOrThrow("uri")));
		rows.close();
	}

	@Test
	public void pictureFromTheGalleryIsCroppedAndApplied() throws Exception {
		// A 400 x 300 solid-colour PNG is written into the temporary directory and later returned
		// as the gallery's pick.
		File source = new File(dir, "holiday.png");
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(200, 120, 40));
		FileOutputStream out = new FileOutputStream(source);
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// The "add" cell (last) offers camera or gallery; the gallery is asked for a picture.
		click(grid.getAdapter().getCount() - 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// Delivers RESULT_OK with a file Uri of that PNG to the window, answering the
		// ACTION_GET_CONTENT request.
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
		shadowOf(Looper.getMainLooper()).idle();

		// The picked picture goes to CropImage, whose result makes it the wallpaper.
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		// CropImage is built and set up with the exact intent the window started, and must finish
		// with RESULT_OK without any further input.
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		// Its result code and intent go back to the window; the preference is written later, so it
		// is polled for.
		shadowOf(main).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		waitFor(() -> pref("diy_skin_pic") != null);

		String path = pref("diy_skin_pic");
		assertEquals("com.mx.garralia.skin.diy", pref("default_skin_name"));
		// Canonical paths are compared so that a temporary directory reached through a symbolic
		// link still matches.
		assertEquals(dir.getCanonicalPath(), new File(path).getParentFile().getCanonicalPath());
		Bitmap cropped = BitmapFactory.decodeFile(path);
		assertNotNull(cropped);
		// The largest centred 3:5 part of the 400 x 300 picture.
		assertEquals(180, cropped.getWidth());
		assertEquals(300, cropped.getHeight());
		// Scans every DiySkinDao row; the picture counts as listed only if one row has its path,
		// SOURCE_USER as source and a non-zero isSelected.
		Cursor c = DiySkinDao.queryAll();
		boolean listed = false;
		while (c.moveToNext()) {
			listed |= path.equals(c.getString(c.getColumnIndexOrThrow("path")))
					&& c.getInt(c.getColumnIndexOrThrow("source")) == DiySkinItem.SOURCE_USER
					&& c.getInt(c.getColumnIndexOrThrow("isSelected")) != 0;
		}
		c.close();
		assertTrue(listed);
	}
}
