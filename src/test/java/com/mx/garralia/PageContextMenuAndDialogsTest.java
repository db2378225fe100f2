/*
 * Opens a page through WindowLauncher, fakes long presses with a chosen hit type and extra, and
 * clicks menu items by command id to check the link, page properties, share, find and select text
 * actions. Tab count and current index from the view manager show whether a tab was made and
 * whether it came to the front. The last two tests call the page's WebViewClient directly with
 * recording subclasses of the auth and SSL handlers, so the result of a dialog button is visible
 * as a string field.
 */
package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.braretro.MxMenuItemImpl;
import com.mx.garralia.baseui.FindInPageDialog;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.util.BackgroundPainter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Long press menus on a page, their items, and the page's login / SSL dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PageContextMenuAndDialogsTest {

	private static MxWebClientView tab(MxBrowserActivity activity) {
		return (MxWebClientView) activity.getViewManager().getCurrentView();
	}

	private static void click(MxBrowserActivity activity, ListView menu, int commandId) throws Exception {
		WindowLauncher.clickMenuItem(activity, menu, commandId);
	}

	private static String clipboard() {
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// Reads the first item of the primary clip; with nothing copied, getPrimaryClip can be
		// null and this throws.
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void linkMenuOpensLinkInNewOrBackgroundTabAndCopiesIt() throws Exception {
		MxBrowserActivity activity = WindowLauncher.openPage("http://example.com/");
		int groups = activity.getViewManager().getGroupCount();
		String link = "http://example.com/a";

		// Opening in a new tab adds one group and makes the link the current tab's URL.
		click(activity, WindowLauncher.longPress(activity, WebView.HitTestResult.SRC_ANCHOR_TYPE, link), R.id.open_newtab_context_menu_id);
		assertEquals(groups + 1, activity.getViewManager().getGroupCount());
		assertEquals(link, tab(activity).getUrl());

		// The current index is saved so the background open can be shown to add a tab without
		// moving to it.
		int shown = activity.getViewManager().getCurrentIndex();
		click(activity, WindowLauncher.longPress(activity, WebView.HitTestResult.SRC_ANCHOR_TYPE, link + "/bg"), R.id.open_newtab_background_context_menu_id);
		assertEquals(groups + 2, activity.getViewManager().getGroupCount());
		assertEquals(shown, activity.getViewManager().getCurrentIndex());

		// Each press uses a different link so the clipboard check proves this click copied it.
		click(activity, WindowLauncher.longPress(activity, WebView.HitTestResult.SRC_ANCHOR_TYPE, link + "/copy"), R.id.copy_link_context_menu_id);
		assertEquals(link + "/copy", clipboard());
	}

	@Test
	public void pagePropertiesShowTheUrlAndItsButtonCopiesIt() throws Exception {
		MxBrowserActivity activity = WindowLauncher.openPage("http://example.com/page");
		// An unknown hit type with no extra gives the page menu, where the properties entry lives.
		click(activity, WindowLauncher.longPress(activity, WebView.HitTestResult.UNKNOWN_TYPE, null), R.id.menu_tab_page_properties);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("http://example.com/page", ((TextView) dialog.findViewById(R.id.page_url)).getText().toString());
		dialog.findViewById(R.id.page_url_copy_btn).performClick();
		assertEquals("http://example.com/page", clipboard());
	}

	@Test
	public void sharePageSendsItsUrl() throws Exception {
		MxBrowserActivity activity = WindowLauncher.openPage("http://example.com/share");
		click(activity, WindowLauncher.longPress(activity, WebView.HitTestResult.UNKNOWN_TYPE, null), R.id.menu_tab_page_share);
		// Share starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("http://example.com/share", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void findInPageShowsTheFindDialog() throws Exception {
		MxBrowserActivity activity = WindowLauncher.openPage("http://example.com/find");
		click(activity, WindowLauncher.longPress(activity, WebView.HitTestResult.UNKNOWN_TYPE, null), R.id.menu_tab_page_search);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof FindInPageDialog);
		assertTrue(dialog.isShowing());
	}

	@Test
	public void selectTextStartsSelectionModeAndSearchesTheSelection() throws Exception {
		MxBrowserActivity activity = WindowLauncher.openPage("http://example.com/select");
		click(activity, WindowLauncher.longPress(activity, WebView.HitTestResult.UNKNOWN_TYPE, null), R.id.menu_tab_page_select_mode);
		// While the page is selecting, a long press builds no menu of its own.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		new BrowserGestureListener(activity).onLongPress(null);
		assertTrue(!shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		// Searching the copied selection opens its search page in a new tab.
		int groups = activity.getViewManager().getGroupCount();
		// The text is put on the clipboard, and a hand-built menu item with the search command is
		// passed to the tab with no menu info.
		BackgroundPainter.copyToClipboard(activity, "robolectric");
		MxMenuItemImpl search = new MxMenuItemImpl(activity, R.layout.context_menu_item, R.id.context_menu_item_title, R.id.context_menu_item_icon);
		search.setCommandId(R.id.search_text_menu_id);
		tab(activity).onMxMenuItemClick(search, null);
		WindowLauncher.idle();
		assertEquals(groups + 1, activity.getViewManager().getGroupCount());
		// The new tab's URL must equal what the engine manager builds for the copied text.
		assertEquals(SearchEngineManager.getInstance().buildSearchUrl("robolectric"), tab(activity).getUrl());
	}

	@Test
	public void httpAuthDialogProceedsWithTypedCredentials() throws Exception {
		MxBrowserActivity activity = WindowLauncher.openPage("http://example.com/secret");
		WebView webView = tab(activity).getWebView();
		RecordingAuthHandler handler = new RecordingAuthHandler();
		// The client is called directly with a host and realm, which shows the login dialog
		// without any network.
		shadowOf(webView).getWebViewClient().onReceivedHttpAuthRequest(webView, handler, "example.com", "members");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.username_edit)).setText("ann");
		((EditText) dialog.findViewById(R.id.password_edit)).setText("pw");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		WindowLauncher.idle();
		// The recorder joins the typed user name and password with a colon, so this shows both
		// fields reached proceed.
		assertEquals("ann:pw", handler.proceeded);
	}

	@Test
	public void sslErrorWarnsWhenEnabledAndProceedsSilentlyWhenDisabled() throws Exception {
		MxBrowserActivity activity = WindowLauncher.openPage("https://example.com/");
		WebView webView = tab(activity).getWebView();
		WebViewClient client = shadowOf(webView).getWebViewClient();
		RecordingSslHandler handler = new RecordingSslHandler();
		client.onReceivedSslError(webView, handler, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://example.com/"));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.ssl_untrusted), ((TextView) dialog.findViewById(R.id.warning)).getText().toString());
		// Nothing is decided before the user acts; result stays null until a button is clicked.
		assertNull(handler.result);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		WindowLauncher.idle();
		assertEquals("proceed", handler.result);

		// putBoolean then load applies the switch, after which the same error proceeds at once
		// with no dialog.
		BrowserPreferences.getInstance().putBoolean("show_security_warnings", false);
		BrowserPreferences.getInstance().load();
		RecordingSslHandler silent = new RecordingSslHandler();
		client.onReceivedSslError(webView, silent, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://example.com/"));
		assertEquals("proceed", silent.result);
	}

	/**
	 * Records the credentials given to proceed instead of handing them to a real request.
	 */
	static final class RecordingAuthHandler extends HttpAuthHandler {
		String proceeded;

		@Override
		public boolean useHttpAuthUsernamePassword() {
			return false;
		}

		@Override
		public void proceed(String username, String password) {
			proceeded = username + ":" + password;
		}
	}

	/**
	 * Records which of proceed or cancel was called; result stays null until one is.
	 */
	static final class RecordingSslHandler extends SslErrorHandler {
		String result;

		@Override
		public void proceed() {
			result = "proceed";
		}

		@Override
		public void cancel() {
			result = "cancel";
		}
	}
}
