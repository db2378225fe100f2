package com.mx.garralia.navigation;

/**
 * Told by the quick-dial grid when a dial is dropped outside it; the dial is deleted unless it is
 * one of the locked ones.
 */
final class QuickDialDeleteListener {

	private MxHomeView homeView;

	QuickDialDeleteListener(MxHomeView homeView) {
		this.homeView = homeView;
	}

	final void onDelete(int position) {
		// Locking is decided by the dial's URL, not by its position.
		if (!MxHomeView.shouldLockItem(this.homeView, MxHomeView.getItemUrl(this.homeView, position))) {
			MxHomeView.deleteItem(this.homeView, position);
		}
	}
}
