/*
 * Callbacks for tab selection, for tab removal requests with a closed flag, and for requests to
 * add a tab.
 */
package com.mx.garralia.baseui;

public interface TabPanelListener {
	public void onTabSelected(int tabIdnex);
	
	public void onTabRemoveRequested(int tabIndex, boolean isClosed);
	
	public void onAddTabRequested();
}
