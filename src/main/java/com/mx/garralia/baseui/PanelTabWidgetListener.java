package com.mx.garralia.baseui;

/**
 * Relays tab strip clicks to the panel; a long press also opens the tab menu.
 */
final class PanelTabWidgetListener implements TabWidgetListener {
	private TabPanel panel;

	PanelTabWidgetListener(TabPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onTabClicked(int tabIndex) {
		panel.selectTab(tabIndex);
	}

	@Override
	public final void onTabLongClicked(int tabIndex) {
		// The pressed tab becomes the current one, so the tab menu acts on it.
		panel.selectTab(tabIndex);
		panel.showContextMenu();
	}
}
