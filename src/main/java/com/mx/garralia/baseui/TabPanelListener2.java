package com.mx.garralia.baseui;

/**
 * Listener of the tab strip (TabPanel).
 */
public interface TabPanelListener2 {
	/**
	 * Called with the new index before the strip stores it, so getSelectedIndex still returns the
	 * previous tab here.
	 */
	public void onTabSelected(int tabIndex);

	/**
	 * Called before the tab is taken off the strip; returning false keeps it.
	 */
	public boolean onTabRemoving(int tabIndex);

	/**
	 * Carries no index, because the request is not about an existing tab.
	 */
	public void onNewTabRequested();
}
