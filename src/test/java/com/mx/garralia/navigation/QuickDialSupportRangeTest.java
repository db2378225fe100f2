/*
 * Writes a small quickdial resource with four items, points the "res.quickdial" preference at it
 * and sends the resource-download broadcast. It then checks which items became source 1 dials.
 */
package com.mx.garralia.navigation;
import static org.junit.Assert.assertEquals;
import android.content.Intent;
import com.mx.braretro.MxBroadcastManager;
import com.mx.garralia.WindowLauncher;
import com.mx.garralia.account.TestAccounts;
import com.mx.garralia.preferences.BrowserPreferences;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Preset dials that need a newer app or SDK (support_from / support_sdk) are left out. */
@RunWith(RobolectricTestRunner.class)
public class QuickDialSupportRangeTest {
	@Test
	public void itemsNeedingANewerAppOrSdkAreLeftOut() throws Exception {
		WindowLauncher.main();
		String res = RuntimeEnvironment.getApplication().getFilesDir() + "/quickdial.xml";
		// support_from 999999999 and support_sdk 99 are set high enough that, per the assert, both
		// items are dropped; items with zeros or without these attributes are kept.
		Files.writeString(Path.of(res), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<quickdial>\n"
				+ "<item title=\"Any\" url=\"http://any.example/\" iconurl=\"\" support_from=\"0\" support_sdk=\"0\"/>\n"
				+ "<item title=\"Newer app\" url=\"http://app.example/\" iconurl=\"\" support_from=\"999999999\"/>\n"
				+ "<item title=\"Newer sdk\" url=\"http://sdk.example/\" iconurl=\"\" support_sdk=\"99\"/>\n"
				+ "<item title=\"Plain\" url=\"http://plain.example/\" iconurl=\"\"/>\n</quickdial>\n");
		BrowserPreferences.getInstance().putString("res.quickdial", res);
		// The broadcast names the resource in its "resource" extra, which starts the parse of the
		// file the preference points at.
		MxBroadcastManager.getInstance().sendBroadcast(new Intent("com.mx.garralia.RES_DOWNLOAD").putExtra("resource", "quickdial"));
		TestAccounts.waitFor(() -> !QuickDialPresetsTest.urls("source = 1").isEmpty());
		// The exact list checks both that the two items were dropped and that the kept ones stay
		// in file order.
		assertEquals(List.of("http://any.example/", "http://plain.example/"), QuickDialPresetsTest.urls("source = 1"));
	}
}
