/*
 * Launches the app through WindowLauncher as the start command does and checks the hand-over: the
 * launcher activity is SplashActivity and is finishing once started activities are followed, and
 * the MxBrowserActivity it ends on has its main content, bottom content and a non-empty tool bar.
 */
package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.mx.braretro.MxToolBar;
import com.mx.garralia.free.mx200000008316.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherHandsOverToMainWindowWithItsFrame() {
		ActivityController<? extends Activity> launcher = WindowLauncher.launcher();
		Activity splash = launcher.get();
		assertEquals(SplashActivity.class, splash.getClass());
		Activity main = WindowLauncher.follow(launcher).get();
		assertTrue(splash.isFinishing());
		assertEquals(MxBrowserActivity.class, main.getClass());
		assertNotNull(main.findViewById(R.id.main_content));
		assertNotNull(main.findViewById(R.id.bottom_content));
		assertTrue(((MxToolBar) main.findViewById(R.id.mx_tool_bar)).getChildCount() > 0);
		// The first tab (the home view) is shown in the main content.
		View view = (View) ((MxBrowserActivity) main).getViewManager().getCurrentView();
		// Climbs the parent chain from the current tab's view; the loop ends at null if that view
		// is not placed under main_content, which fails the next assertion.
		while (view != null && view.getId() != R.id.main_content) {
			view = (View) view.getParent();
		}
		assertNotNull(view);
	}
}
