/*
 * Drives the browser activity's page context menu and page tools under Robolectric and checks what
 * each command leaves behind: rows in the download provider, started intents, dialogs, loaded URLs
 * and saved preferences. Each test opens a page through WindowLauncher and simulates a long press
 * whose hit test reports a given type and extra. It then picks a menu item by id and reads the
 * outcome through shadows. Tests that queue downloads first point AppConfig.downloadDir at a fresh
 * temporary directory and fake mounted external storage with registered space. Queued work is
 * flushed with WindowLauncher.idle before any assertion reads its result.
 */
package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mx.garralia.addons.AddonManager2;
import com.mx.garralia.download.DownloadProvider;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.preferences.BrowserPreferences;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Image and WAP link items, save page, add-on commands, form resubmission, side paging toolbar. */
@RunWith(RobolectricTestRunner.class)
public class PageToolsTest {

	/**
	 * Casts the current view, so this throws ClassCastException whenever the current view is of
	 * another type.
	 */
	private static MxWebClientView tab(MxBrowserActivity activity) {
		return (MxWebClientView) activity.getViewManager().getCurrentView();
	}

	/** Long press where the hit test finds (type, extra), then the menu item with commandId. */
	private static void pressAndPick(MxBrowserActivity activity, int type, String extra, int commandId) {
		// The value returned by longPress is handed straight to clickMenuItem together with the
		// command id.
		WindowLauncher.clickMenuItem(activity, WindowLauncher.longPress(activity, type, extra), commandId);
	}

	/**
	 * Each call creates a new temporary directory, so a test that mounts storage starts with an
	 * empty download folder.
	 */
	private static void mountDownloadDir() throws Exception {
		File dir = Files.createTempDirectory("downloads").toFile();
		// The trailing slash matters, because the save dialog's path text is later compared with
		// endsWith(AppConfig.downloadDir).
		AppConfig.downloadDir = dir.getPath() + "/";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// registerStats takes total, free and available block counts, so the directory reports
		// 100000 blocks with 50000 of them free and available.
		ShadowStatFs.registerStats(dir, 100000, 50000, 50000);
	}

	@Test
	public void downloadImageAsksForANameAndQueuesTheImageUnderIt() throws Exception {
		mountDownloadDir();
		MxBrowserActivity activity = WindowLauncher.openPage("http://example.com/gallery");
		String image = "http://example.com/img/cat.png";
		pressAndPick(activity, WebView.HitTestResult.IMAGE_TYPE, image, R.id.download_context_menu_id);
		// getLatestDialog returns the most recently shown dialog, which here is the save-picture
		// prompt opened by the menu item.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText name = (EditText) dialog.findViewById(R.id.webview_save_picture_name);
		// The name is the page title without punctuation, with the image's extension.
		String title = tab(activity).getWebView().getTitle();
		// Every character outside A-Z, a-z and 0-9 is removed, spaces included, so a title "Cat &
		// Dog!" would give "CatDog.png".
		assertEquals(title.replaceAll("[^A-Za-z0-9]", "") + ".png", name.getText().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.webview_save_picture_path)).getText().toString().endsWith(AppConfig.downloadDir));
		name.setText("kitten.png");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button only starts the save, so the looper is idled before the provider is
		// queried.
		WindowLauncher.idle();
		Cursor rows = activity.getContentResolver().query(DownloadProvider.contentUri, null, null, null, null);
		// A single row whose hint is the edited name shows that the typed text, not the suggested
		// one, is what gets queued under the image URL.
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals(image, rows.getString(rows.getColumnIndexOrThrow("uri")));
		assertEquals("kitten.png", rows.getString(rows.getColumnIndexOrThrow("hint")));
		rows.close();
	}

	@Test
	public void viewImageOpensItInTheCurrentTabAndShareImageSendsItsUrl() throws Exception {
		MxBrowserActivity activity = WindowLauncher.openPage("http://example.com/gallery");
		int groups = activity.getViewManager().getGroupCount();
		String image = "http://example.com/img/dog.jpg";
		pressAndPick(activity, WebView.HitTestResult.IMAGE_TYPE, image, R.id.view_image_context_menu_id);
		// An unchanged group count means the image replaced the page in the current tab instead of
		// opening a new group.
		assertEquals(groups, activity.getViewManager().getGroupCount());
		assertEquals(image, tab(activity).getUrl());

		pressAndPick(activity, WebView.HitTestResult.IMAGE_TYPE, image, R.id.share_image_context_menu_id);
		// Sharing goes through a chooser, so the real ACTION_SEND intent is read from the
		// chooser's EXTRA_INTENT.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(image, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void wapLinkOpensInANewTabThroughTheGate() throws Exception {
		// The gate template has a %target% placeholder; the expected URL below shows the link
		// inserted raw, without URL encoding, query string and all.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("gate", "http://gate.example/go?src=%target%").commit();
		MxBrowserActivity activity = WindowLauncher.openPage("http://example.com/");
		int groups = activity.getViewManager().getGroupCount();
		pressAndPick(activity, WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://example.com/news?id=7", R.id.open_newtab_wap_open);
		// One extra group means the link opened in a new tab, and tab() now returns that new tab
		// because it became current.
		assertEquals(groups + 1, activity.getViewManager().getGroupCount());
		assertEquals("http://gate.example/go?src=http://example.com/news?id=7",
				shadowOf(tab(activity).getWebView()).getLastLoadedUrl());
	}

	@Test
	public void savePagePromptsForTheTitledHtmlFile() throws Exception {
		mountDownloadDir();
		MxBrowserActivity activity = WindowLauncher.openPage("http://example.com/article");
		WebView webView = tab(activity).getWebView();
		// UNKNOWN_TYPE with a null extra models a long press on a blank part of the page, whose
		// menu offers the save-page item.
		pressAndPick(activity, WebView.HitTestResult.UNKNOWN_TYPE, null, R.id.menu_tab_page_save);
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		// Unlike the image name, the page name keeps the title unchanged and only appends ".html".
		assertEquals(webView.getTitle() + ".html", ((EditText) prompt.findViewById(R.id.download_name)).getText().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		WindowLauncher.idle();
		Cursor rows = activity.getContentResolver().query(DownloadProvider.contentUri, null, null, null, null);
		rows.moveToFirst();
		// Saving a page queues the page's own URL as the download source.
		assertEquals("http://example.com/article", rows.getString(rows.getColumnIndexOrThrow("uri")));
		rows.close();
	}

	@Test
	public void imageAddonCommandStartsThePluginWithTheImageUrl() throws Exception {
		// Registers a fake activity that answers the PLUGIN action with the image-menu category,
		// so the add-on manager has an image extend point to list once the page opens.
		ComponentName plugin = new ComponentName("com.example.imagetool", "com.example.imagetool.PluginActivity");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(plugin);
		IntentFilter filter = new IntentFilter("com.mx.intent.action.PLUGIN");
		filter.addCategory("com.mx.intent.category.C_MENU_IMAGE");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(plugin, filter);
		MxBrowserActivity activity = WindowLauncher.openPage("http://example.com/gallery");
		// The menu command id of an add-on item is the hashCode of its extend point; get(0) takes
		// the first enabled image extend point.
		int command = AddonManager2.getInstance().getEnabledExtendPoints("c_menu_image").get(0).hashCode();
		pressAndPick(activity, WebView.HitTestResult.IMAGE_TYPE, "http://example.com/img/bird.gif", command);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.mx.intent.action.PLUGIN", started.getAction());
		assertEquals(plugin, started.getComponent());
		// The long-pressed image URL reaches the plugin in the "url" extra.
		assertEquals("http://example.com/img/bird.gif", started.getStringExtra("url"));
	}

	@Test
	public void formResubmissionResendsOnlyWhenConfirmed() throws Exception {
		MxBrowserActivity activity = WindowLauncher.openPage("http://example.com/form");
		WebView webView = tab(activity).getWebView();
		// Records the what of every message the handler receives, in delivery order.
		final ArrayList<Integer> sent = new ArrayList<Integer>();
		Handler target = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				sent.add(msg.what);
			}
		};
		// onFormResubmission takes (view, dontResend, resend), so message 0 is the decline path
		// and message 1 the resend path.
		shadowOf(webView).getWebViewClient().onFormResubmission(webView, target.obtainMessage(0), target.obtainMessage(1));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.browserFormResubmitMessage), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		WindowLauncher.idle();
		// Confirming delivered only message 1; message 0 was never sent.
		assertEquals("[1]", sent.toString());

		// A second round with fresh messages 2 and 3; the negative button should deliver only the
		// dontResend message, 2.
		shadowOf(webView).getWebViewClient().onFormResubmission(webView, target.obtainMessage(2), target.obtainMessage(3));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		WindowLauncher.idle();
		assertEquals("[1, 2]", sent.toString());
	}

	@Test
	public void draggingTheSideToolbarMovesItAndSavesItsPosition() throws Exception {
		// The page_up_down preference is what makes the side paging control visible on the page.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("page_up_down", true).commit();
		MxBrowserActivity activity = WindowLauncher.openPage("http://example.com/long");
		MxWebClientView page = tab(activity);
		View control = page.findViewById(R.id.page_control);
		assertTrue(control.isShown());
		// The move handle is marked pressed before dispatching, because the drag is expected only
		// while it is held.
		activity.findViewById(R.id.page_move).setPressed(true);
		// obtain takes (downTime, eventTime, action, x, y, metaState), so the touch ends at x 120,
		// y 200.
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 120, 200, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 120, 200, 0));
		FrameLayout.LayoutParams moved = (FrameLayout.LayoutParams) control.getLayoutParams();
		// The control is centred on the touch point: with a width of 40 the left margin is 120 -
		// 20 = 100, and with a width of 0 it is 120.
		assertEquals(120 - control.getWidth() / 2, moved.leftMargin);
		// Preferences are reloaded before comparing, so the portrait fields reflect what the drag
		// wrote.
		BrowserPreferences.getInstance().load();
		assertEquals(moved.leftMargin, BrowserPreferences.getInstance().portraitX);
		assertEquals(moved.topMargin, BrowserPreferences.getInstance().portraitY);
	}
}
