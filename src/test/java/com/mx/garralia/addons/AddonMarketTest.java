package com.mx.garralia.addons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.WindowLauncher;
import com.mx.garralia.download.DownloadProvider;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.stubs.StubServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The add-on market lists the downloaded "addons" resource, downloads, opens details.
 * (openProduct opens the detail page with openNewUrl(url), which the code marks "open in curr".) */
@RunWith(RobolectricTestRunner.class)
public class AddonMarketTest {

	/**
	 * Fails the test if the resource never arrives or the adapter never reaches three entries.
	 */
	private static MxAddonsListClientView market(MxBrowserActivity activity) throws Exception {
		assertTrue(AddonPackages.waitForResource("addons"));
		activity.openUrl("mx://addons/market", true);
		AddonPackages.idle();
		MxAddonsListClientView market = (MxAddonsListClientView) activity.getViewManager().getCurrentView();
		assertTrue(AddonPackages.waitFor(() -> market.adapter.getCount() == 3));
		return market;
	}

	private static View row(MxAddonsListClientView market, int position) {
		// Asks the adapter for a fresh row with no recycled view, so the row and its AddonEntry
		// tag can be read without layout.
		return market.adapter.getView(position, null, market.appList);
	}

	@Test
	public void listingComesFromTheAddonsResource() throws Exception {
		StubServer.start();
		MxAddonsListClientView market = market(WindowLauncher.launch());
		String[] names = new String[3];
		for (int i = 0; i < 3; i++) {
			names[i] = ((TextView) row(market, i).findViewById(R.id.app_name)).getText().toString();
		}
		// Sorting the names first keeps the check independent of the listing's order.
		java.util.Arrays.sort(names);
		assertEquals("[Page Gestures, Read Later, Translate]", java.util.Arrays.toString(names));
	}

	@Test
	public void downloadButtonQueuesThePackageInTheDownloadProvider() throws Exception {
		StubServer.start();
		MxBrowserActivity activity = WindowLauncher.launch();
		// A temp directory set as AppConfig.downloadDir, mounted external storage and StatFs
		// figures of 100000 blocks, 50000 free and 50000 available give the download somewhere to
		// go.
		File dir = Files.createTempDirectory("downloads").toFile();
		AppConfig.downloadDir = dir.getPath() + "/";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(dir, 100000, 50000, 50000);
		MxAddonsListClientView market = market(activity);
		View row = row(market, 0);
		AddonEntry entry = (AddonEntry) row.getTag();

		row.findViewById(R.id.app_download).performClick();
		AddonPackages.idle();
		Cursor rows = activity.getContentResolver().query(DownloadProvider.contentUri, null, null, null, null);
		try {
			assertEquals(1, rows.getCount());
			rows.moveToFirst();
			String uri = rows.getString(rows.getColumnIndexOrThrow("uri"));
			// The queued URI must point at the portal's download page and carry no percent
			// escapes; the hint is the add-on name, then the version name, then .apk.
			assertTrue(uri, uri.startsWith("http://portal.example/mxbrowser/addons/download.jsp?id="));
			assertTrue(uri, !uri.contains("%"));
			assertEquals(entry.addonName + entry.versionName + ".apk", rows.getString(rows.getColumnIndexOrThrow("hint")));
		} finally {
			rows.close();
		}
	}

	@Test
	public void pickingAnAddonOpensItsDetailPageInTheMarketTab() throws Exception {
		StubServer.start();
		MxBrowserActivity activity = WindowLauncher.launch();
		MxAddonsListClientView market = market(activity);
		int tabs = activity.getViewManager().getGroupCount();
		View row = row(market, 1);
		AddonEntry entry = (AddonEntry) row.getTag();

		// Calls the listener directly with the row and position 1, then delivers the started
		// intents back to the activity.
		market.appList.getOnItemClickListener().onItemClick(market.appList, row, 1, 1);
		WindowLauncher.deliverStartedIntents(activity);
		// The same tab count before and after shows that the page opened in the market's own tab.
		assertEquals(tabs, activity.getViewManager().getGroupCount());
		assertTrue(entry.detailUrl.startsWith("http://portal.example/mxbrowser/addons/detail.jsp?id="));
		assertEquals(entry.detailUrl, ((MxWebClientView) activity.getViewManager().getCurrentView()).getUrl());
		// The market stays behind the page in the tab's history.
		assertTrue(activity.getViewManager().getCurrentView().canGoBack());
	}
}
