/*
 * Opens a page so the current tab is a web view, then opens the settings page through the
 * command's started intent and checks two summaries. It then commits ua_type and pauses the page
 * to see the user agent reach the tab's WebView settings.
 */
package com.mx.garralia.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.webkit.WebView;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.multiplesdk.MxWebClientView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The settings screen opened from the menu, and a changed setting reaching the tabs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	@Test
	public void settingsScreenShowsSummariesAndChangeReachesTabWebSettings() throws Exception {
		MxBrowserActivity activity = com.mx.garralia.WindowLauncher.launch();
		// Needed for the cast further down: the current view must be an MxWebClientView, not the
		// home tab.
		activity.openUrl("http://example.com/", true);
		activity.handleCommand(32779, null);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<BrowserPreferencesPage> controller = Robolectric.buildActivity(BrowserPreferencesPage.class, started).setup();
		BrowserPreferencesPage page = controller.get();
		Preference encoding = page.findPreference("default_text_encoding");
		assertNotNull(encoding.getSummary());
		// Nothing was set beforehand, so this is the summary for the encoding the settings start
		// with.
		assertEquals("Latin-1 (ISO-8859-1)", encoding.getSummary().toString());
		Preference textSize = page.findPreference("text_size");
		assertNotNull(textSize.getSummary());

		page.getPreferenceScreen().getSharedPreferences().edit().putString("ua_type", "desktop").commit();
		// Pausing the page applies the change. The asserts then check that the tab's WebView
		// matches BrowserPreferences and that "desktop" gives a Windows NT agent.
		controller.pause();
		WebView webView = ((MxWebClientView) activity.getViewManager().getCurrentView()).getWebView();
		assertEquals(BrowserPreferences.getInstance().userAgent, webView.getSettings().getUserAgentString());
		assertEquals(true, webView.getSettings().getUserAgentString().contains("Windows NT"));
	}
}
