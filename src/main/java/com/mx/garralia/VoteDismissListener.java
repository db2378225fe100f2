/*
 * Click handler that finishes the vote dialog activity, then starts a new thread running
 * VoteLaterRunnable built from this listener.
 */
package com.mx.garralia;

import android.view.View;

final class VoteDismissListener implements View.OnClickListener {

    private VoteDialogActivity activity;

    VoteDismissListener(VoteDialogActivity voteDialogActivity) {
        this.activity = voteDialogActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
        new Thread(new VoteLaterRunnable(this)).start();
    }
}
