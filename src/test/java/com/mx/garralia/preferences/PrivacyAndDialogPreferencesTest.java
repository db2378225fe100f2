/*
 * Runs the settings activity against a launched browser window. openSettings sends the command
 * whose started intent builds BrowserPreferencesPage, tap finds a preference's row in the root
 * adapter and clicks it as a list click would, and ok presses the positive button. Values go to
 * the screen's shared preferences, and the tests check BrowserPreferences only after
 * controller.pause(), the point where the page's changes are expected to reach it. The last test
 * clears the BrowserPreferences singleton and recreates the application to check that a committed
 * value survives.
 */
package com.mx.garralia.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Button;

import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.WindowLauncher;
import com.mx.garralia.free.mx200000008316.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Clearing private data, resetting, the dialog preferences and a setting kept over a restart. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAndDialogPreferencesTest {
	private MxBrowserActivity main;
	private ActivityController<BrowserPreferencesPage> controller;
	private BrowserPreferencesPage page;

	@Before
	public void launch() {
		main = WindowLauncher.launch();
	}

	private void openSettings() {
		// The intent this command starts is taken from the shadow application and used to build
		// the page, so the command must start an activity or the build gets null.
		main.handleCommand(32779, null);
		controller = Robolectric.buildActivity(BrowserPreferencesPage.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		page = controller.get();
	}

	private SharedPreferences prefs() {
		return page.getPreferenceScreen().getSharedPreferences();
	}

	/** Taps a preference in the list as a user would and returns the dialog it opens. */
	private Dialog tap(String key) {
		PreferenceScreen screen = page.getPreferenceScreen();
		Preference preference = page.findPreference(key);
		// A click needs the preference's position in the root adapter, found by identity. Keys
		// that are not rows of the root adapter end in the AssertionError.
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
			if (screen.getRootAdapter().getItem(i) == preference) {
				screen.onItemClick(null, null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				// A DialogPreference keeps its own dialog; any other preference is expected to
				// show an AlertDialog, picked up as the newest one the shadow saw.
				return preference instanceof DialogPreference ? ((DialogPreference) preference).getDialog()
						: ShadowAlertDialog.getLatestDialog();
			}
		}
		throw new AssertionError(key + " not listed");
	}

	/**
	 * Presses the positive button and idles so the listener's posted work finishes before the
	 * asserts; the cast means only an AlertDialog works here.
	 */
	private static void ok(Dialog dialog) {
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void clearAllEmptiesHistoryAndCookies() {
		SQLiteDatabase db = BrowserDatabase.getInstance().getCurrentDatabase();
		db.execSQL("INSERT INTO history (title, url, visits, last_visit) VALUES (?, ?, 1, 1)",
				new Object[] { "Example", "http://example.com/" });
		CookieManager.getInstance().setCookie("http://example.com/", "session=1");
		openSettings();
		// Confirming clear-all empties the history table and the cookie store, and afterwards the
		// clear-history row is disabled.
		ok(tap("privacy_clear_all"));
		android.database.Cursor rows = db.rawQuery("SELECT COUNT(*) FROM history", null);
		rows.moveToFirst();
		assertEquals(0, rows.getInt(0));
		rows.close();
		assertNull(CookieManager.getInstance().getCookie("http://example.com/"));
		assertFalse(page.findPreference("privacy_clear_history").isEnabled());
	}

	@Test
	public void resetToDefaultsKeepsLoginAndDeviceId() {
		openSettings();
		prefs().edit().putString("ua_type", "desktop").putString("text_size", "LARGER")
				.putBoolean("login", true).putString("DEVICE_GUID", "guid-1").commit();
		// Reset removes the display settings but keeps login and DEVICE_GUID, then finishes the
		// page.
		ok(tap("reset_default_preferences"));
		assertFalse(prefs().contains("ua_type") || prefs().contains("text_size"));
		assertTrue(prefs().getBoolean("login", false));
		assertEquals("guid-1", prefs().getString("DEVICE_GUID", null));
		assertTrue(page.isFinishing());
		controller.pause();
		// With ua_type removed, userAgent reads null once the pause has reloaded the settings.
		assertNull(BrowserPreferences.getInstance().userAgent);
	}

	@Test
	public void homePageDialogAddsSchemeAndReachesPreferences() {
		openSettings();
		Dialog dialog = tap("default_homepage_setting");
		((EditTextPreference) page.findPreference("default_homepage_setting")).getEditText().setText("example.org");
		ok(dialog);
		assertEquals("http://example.org", prefs().getString("default_homepage_setting", null));
		assertEquals("http://example.org", page.findPreference("default_homepage_setting").getSummary().toString());
		controller.pause();
		assertEquals("http://example.org", BrowserPreferences.getInstance().homePage);
	}

	@Test
	public void downloadPathDialogResetButtonRestoresDefaultFolder() {
		openSettings();
		EditTextPreference path = (EditTextPreference) page.findPreference("default_download_path");
		path.setText("/tmp/elsewhere/");
		Dialog dialog = tap("default_download_path");
		// The reset button is the last child of the row that holds the edit text; the label check
		// below confirms it is the right view.
		ViewGroup row = (ViewGroup) path.getEditText().getParent();
		View reset = row.getChildAt(row.getChildCount() - 1);
		assertEquals(page.getString(R.string.pref_default_download_path_btn), ((Button) reset).getText().toString());
		reset.performClick();
		// Reset and then OK; after the pause, downloadPath is the default folder string and no
		// longer /tmp/elsewhere/.
		ok(dialog);
		controller.pause();
		assertEquals(page.getString(R.string.default_download_path), BrowserPreferences.getInstance().downloadPath);
	}

	@Test
	public void quickBackForwardTurnsOnOnlyAfterConfirming() {
		openSettings();
		CheckBoxPreference box = (CheckBoxPreference) page.findPreference("quick_backforward");
		Dialog dialog = tap("quick_backforward");
		// Tapping only opens the confirmation; the box stays unchecked until OK, which checks it
		// and saves true.
		assertFalse(box.isChecked());
		ok(dialog);
		assertTrue(box.isChecked());
		assertTrue(prefs().getBoolean("quick_backforward", false));
	}

	@Test
	public void changedSettingIsLoadedAgainAfterRestart() throws Exception {
		openSettings();
		prefs().edit().putString("ua_type", "iphone").putString("default_homepage_setting", "http://example.net/").commit();
		controller.pause().stop().destroy();
		// a restart: the process's objects are gone, the application and main window start again
		java.lang.reflect.Field instance = BrowserPreferences.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		RuntimeEnvironment.getApplication().onCreate();
		main = WindowLauncher.launch();
		assertEquals("http://example.net/", BrowserPreferences.getInstance().homePage);
		// A ua_type of "iphone" yields a user agent containing "iPhone".
		assertTrue(BrowserPreferences.getInstance().userAgent.contains("iPhone"));
	}
}
