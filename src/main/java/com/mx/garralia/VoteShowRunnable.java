/*
 * When run, calls VoteDialogActivity.recordVote and does nothing else.
 */
package com.mx.garralia;

final class VoteShowRunnable implements Runnable {
	private VoteCloseListener owner;

	VoteShowRunnable(VoteCloseListener listener) {
		this.owner = listener;
	}

	@Override
	public final void run() {
		VoteDialogActivity.recordVote();
	}
}
