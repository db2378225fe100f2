package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.mx.braretro.ViewManager;
import com.mx.garralia.navigation.MxHomeView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Which tab is shown after a close, and what a saved window state gives back.
 */
@RunWith(RobolectricTestRunner.class)
public class TabRulesTest {
	private ActivityController<MxBrowserActivity> controller;
	private MxBrowserActivity main;

	@Before
	public void launch() {
		// The controller is kept so that open() can deliver new intents to the same window.
		controller = WindowLauncher.mainWindow();
		main = controller.get();
	}

	@Test
	public void closingKeepsTheSelectedTabOrTakesItsLeftNeighbour() {
		open("a"); // tabs: home, a, b, c
		open("b");
		open("c");
		// Index 2 is "b". The indices asserted below follow the list shrinking from four tabs.
		main.tabPanel.selectTab(2);
		main.closeTabAndRefresh(0); // a tab left of the selected one
		assertShown(1, "http://b.example/");
		main.closeTabAndRefresh(1); // the selected one
		assertShown(0, "http://a.example/");
		main.closeTabAndRefresh(0); // the selected first one: its right neighbour moves in
		assertShown(0, "http://c.example/");
		main.closeTabAndRefresh(0); // the last one: a new home tab
		assertEquals(1, main.getViewManager().getGroupCount());
		assertTrue(main.getViewManager().getCurrentView() instanceof MxHomeView);
	}

	@Test
	public void savedStateRestoresEveryGroupOrNone() {
		open("a");
		open("b");
		main.tabPanel.selectTab(1);
		Bundle state = new Bundle();
		// The saved state has three groups (home, a, b) with "a" at index 1 selected.
		main.getViewManager().saveState(state);

		ViewManager restored = new ReflectPluginFactory(main, main, main.getClientViewContainer(), main);
		assertTrue(restored.restoreState(state));
		assertEquals(3, restored.getGroupCount());
		assertEquals(1, restored.getCurrentIndex());
		assertEquals("http://a.example/", ((BrowserTab) restored.getCurrentView()).getUrl());

		// "groupid2" holds the third group's id, and "<id>.cv0" holds the class of its first view.
		// A class that cannot be loaded must fail the whole restore: no groups are restored and
		// the index is -1.
		state.putString(state.getString("groupid2") + ".cv0", "com.mx.garralia.NoSuchView");
		ViewManager broken = new ReflectPluginFactory(main, main, main.getClientViewContainer(), main);
		assertFalse(broken.restoreState(state));
		assertEquals(0, broken.getGroupCount());
		assertEquals(-1, broken.getCurrentIndex());
	}

	/** Another screen opens a page in a new tab. */
	private void open(String name) {
		// Without the 1 s gap two groups could get the same id, and their saved-state keys would
		// collide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a tab group's id is its creation time
		controller.newIntent(new Intent("com.mx.garralia.OPEN_IN_NEW", Uri.parse("http://" + name + ".example/")));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The view manager and the tab panel must agree on the index and on the count.
	 */
	private void assertShown(int index, String url) {
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(index, main.getViewManager().getCurrentIndex());
		assertEquals(index, main.tabPanel.getSelectedIndex());
		assertEquals(main.getViewManager().getGroupCount(), main.tabPanel.getTabCount());
		assertEquals(url, ((BrowserTab) main.getViewManager().getCurrentView()).getUrl());
	}
}
