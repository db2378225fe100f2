/*
 * When run, reports the activity's list view to itself as an available focusable view.
 */
package com.mx.braretro;

final class ListFocusRunnable implements Runnable {
	
	private MxListActivity activity;
	
	ListFocusRunnable(MxListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.listView.focusableViewAvailable(activity.listView);
	}
}
