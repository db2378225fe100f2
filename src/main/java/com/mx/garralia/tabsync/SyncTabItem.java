/*
 * Holds one synced tab's url and title for the list.
 */
package com.mx.garralia.tabsync;

final class SyncTabItem {
	public String url;
	public String title;
	private MxSyncTabClientView owner;

	SyncTabItem(MxSyncTabClientView clientView) {
		owner = clientView;
	}
}
