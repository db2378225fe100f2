/*
 * Click handler that finishes the vote dialog activity and then runs VoteShowRunnable, built from
 * this listener, on a new thread.
 */
package com.mx.garralia;

import android.view.View;

final class VoteCloseListener implements View.OnClickListener {

    private VoteDialogActivity activity;

    VoteCloseListener(VoteDialogActivity voteDialogActivity) {
        this.activity = voteDialogActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
        new Thread(new VoteShowRunnable(this)).start();
    }
}
