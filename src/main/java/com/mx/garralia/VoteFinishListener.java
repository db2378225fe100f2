/*
 * Click handler that finishes the vote dialog activity and starts AddonInitTask, built from this
 * listener, on a new thread; its activity field is final and package-visible.
 */
package com.mx.garralia;

import android.view.View;

final class VoteFinishListener implements View.OnClickListener {

    final VoteDialogActivity activity;

    VoteFinishListener(VoteDialogActivity voteDialogActivity) {
        this.activity = voteDialogActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
        new Thread(new AddonInitTask(this)).start();
    }
}
