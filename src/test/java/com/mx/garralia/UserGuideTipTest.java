/*
 * Checks that the full-screen guide tip raised by handleCommand stops appearing once it has been
 * shown, even after the session's record of shown tips is cleared. The test reads toasts through
 * Robolectric's ShadowToast. It depends on the tip manager's static state, which is why it sits
 * alone in its class.
 */
package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garralia.free.mx200000008316.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * One-time guide tips (alone in its class: the tip manager keeps the session's tips in
 * static state).
 */
@RunWith(RobolectricTestRunner.class)
public class UserGuideTipTest {

	@Test
	public void fullScreenGuideTipIsShownOnce() throws Exception {
		MxBrowserActivity activity = WindowLauncher.launch();
		activity.handleCommand(32795, null);
		Toast tip = ShadowToast.getLatestToast();
		// The tip is a custom-view toast: the prefix text view carries the message, and the
		// picture view must be gone.
		TextView text = (TextView) tip.getView().findViewById(R.id.user_guide_pre_tip);
		assertEquals(activity.getString(R.string.user_guide_fullscreen_text), text.getText().toString());
		assertEquals(View.GONE, tip.getView().findViewById(R.id.user_guide_pic_tip).getVisibility());
		activity.handleCommand(32795, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7)); // shown again at 2 s, dismissed at 6 s
		// The snapshot is taken after the looper has run past the delayed show and dismissal, so
		// the final comparison only sees toasts raised by the third command.
		int shown = ShadowToast.shownToastCount();
		UserGuideTipManager.resetShownTips(); // as in a new session: the saved count still holds
		activity.handleCommand(32795, null);
		// Equal counts mean the third command raised no toast, though the in-memory record was
		// reset.
		assertEquals(shown, ShadowToast.shownToastCount());
	}
}
