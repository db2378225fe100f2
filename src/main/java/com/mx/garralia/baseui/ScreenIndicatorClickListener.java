/*
 * Snaps the menu's slidable screen to the tapped indicator's page, using the indicator's view id,
 * which buildItems set to its page index.
 */
package com.mx.garralia.baseui;

import android.view.View;

final class ScreenIndicatorClickListener implements View.OnClickListener {
	private MainMenuPanel menu;

	ScreenIndicatorClickListener(MainMenuPanel m) {
		menu = m;
	}

	@Override
	public final void onClick(View v) {
		menu.screen.snapToScreen(v.getId(), 0.5);
	}
}
