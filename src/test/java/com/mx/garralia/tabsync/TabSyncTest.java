/*
 * Covers TabSyncUtils for a signed-out and a signed-in account. launch starts StubServer and the
 * window before each test, and signOut logs the AccountManager singleton out afterwards so no
 * session carries into the next test. The signed-in test opens a page, uploads the tabs and waits
 * for the success toast. It then opens the tab sync address in the window, waits for the synced
 * rows and taps the row holding the sent URL.
 */
package com.mx.garralia.tabsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.WindowLauncher;
import com.mx.garralia.account.AccountActivity;
import com.mx.garralia.account.TestAccounts;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.melberio.AccountManager;
import com.mx.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Tabs: send the open tabs, then get them back in the tab sync view (mx://tab). */
@RunWith(RobolectricTestRunner.class)
public class TabSyncTest {
	private MxBrowserActivity main;

	@Before
	public void launch() {
		StubServer.start();
		main = WindowLauncher.launch();
	}

	@After
	public void signOut() {
		AccountManager.getInstance().logout();
	}

	@Test
	public void anonymousUserIsSentToSignInWithUploadCallback() {
		// With nobody signed in, uploadTabs starts a sign-in activity for a result instead.
		TabSyncUtils.uploadTabs(main);
		Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(AccountActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("mx://uploadtab", login.getStringExtra("callback"));
	}

	@Test
	public void openTabsSentThenListedInTabSyncViewAndTapOpensThem() throws Exception {
		TestAccounts.signIn("tabs");
		// The page is opened and the looper idled before uploading, so its URL is among the tabs
		// sent.
		main.openUrl("http://www.example.com/tabsync", true);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		TabSyncUtils.uploadTabs(main);
		String sent = main.getString(R.string.sync_tab_upload_tab_success);
		// Success is judged by the text of the latest toast, polled with TestAccounts.waitFor.
		TestAccounts.waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));

		TabSyncUtils.openTabSyncPage(main);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("mx://tab", open.getDataString());
		// openTabSyncPage only starts an activity, so its data is opened in the same window to get
		// the MxSyncTabClientView.
		main.openUrl(open.getDataString(), true);
		MxSyncTabClientView view = (MxSyncTabClientView) main.getViewManager().getCurrentView();
		AdapterView<?> list = (AdapterView<?>) view.findViewById(R.id.sync_tab_list);
		// More than one row is awaited because row 1 is the one checked for the sent URL; row 0 is
		// never inspected.
		TestAccounts.waitFor(() -> list.getAdapter().getCount() > 1);

		View row = list.getAdapter().getView(1, null, list);
		TextView url = (TextView) row.findViewById(R.id.sync_tab_url);
		assertNotNull(url);
		assertEquals("http://www.example.com/tabsync", url.getText().toString());
		// The list's own click listener is called with row 1 and its adapter id, and must start an
		// OPEN_IN_NEW intent carrying the tab's URL as data.
		list.getOnItemClickListener().onItemClick(list, row, 1, list.getAdapter().getItemId(1));
		Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.mx.garralia.OPEN_IN_NEW", tapped.getAction());
		assertEquals("http://www.example.com/tabsync", tapped.getDataString());
	}
}
