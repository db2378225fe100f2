/*
 * Opens the market page for this app's package from the listener's activity, then calls
 * VoteDialogActivity.recordVote.
 */
package com.mx.garralia;

import com.mx.garralia.addons.AddonUtils;

final class AddonInitTask implements Runnable {
	private VoteFinishListener listener;

	AddonInitTask(VoteFinishListener finishListener) {
		this.listener = finishListener;
	}

	@Override
	public final void run() {
		AddonUtils.openMarket(listener.activity, "com.mx.garralia");
		VoteDialogActivity.recordVote();
	}
}
