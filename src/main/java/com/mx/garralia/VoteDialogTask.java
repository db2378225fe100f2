/*
 * Task that starts VoteDialogActivity for the host's activity when
 * VoteDialogActivity.shouldShowVoteDialog allows it. The handler and 8388635 are passed to
 * MxAsyncTask's constructor as given.
 */
package com.mx.garralia;

import android.content.Intent;
import android.os.Handler;

import com.mx.braretro.MxAsyncTask;

final class VoteDialogTask extends MxAsyncTask {
	private ActivityStartupTask host;

	VoteDialogTask(ActivityStartupTask host, Handler handler) {
		super(handler, 8388635);
		this.host = host;
	}

	@Override
	protected final void doInBackground() {
		if (VoteDialogActivity.shouldShowVoteDialog(host.activity)) {
			Intent voteIntent = new Intent(host.activity, VoteDialogActivity.class);
			host.activity.startActivity(voteIntent);
		}
	}
}
