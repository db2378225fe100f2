/*
 * Forwards tab-panel events to the browser activity. Selecting or adding a tab also releases
 * multi-window state, and removing one releases it only when asked.
 */
package com.mx.garralia;

import android.view.View;

import com.mx.garralia.baseui.TabPanelListener;

final class TabEventListener implements TabPanelListener {
	private MxBrowserActivity activity;

	TabEventListener(MxBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onTabRemoveRequested(int index, boolean hasMultiWindow) {
		if (hasMultiWindow) {
			activity.releaseMultiWindows();
		}
		// The selection is read before closing so it can be shifted: with tab 3 selected, removing
		// tab 1 selects 2.
		int selectedIndex = activity.tabPanel.getSelectedIndex();
		activity.closeTabAndRefresh(index);
		if (selectedIndex >= index) {
			activity.tabPanel.selectTab(selectedIndex - 1);
		} else {
			activity.tabPanel.selectTab(selectedIndex);
		}
	}

	@Override
	public final void onTabSelected(int index) {
		activity.tabPanel.selectTab(index);
		activity.releaseMultiWindows();
	}

	@Override
	public final void onAddTabRequested() {
		activity.addressPanel.setVisibility(View.VISIBLE);
		activity.openBlankTab();
		activity.releaseMultiWindows();
	}
}
