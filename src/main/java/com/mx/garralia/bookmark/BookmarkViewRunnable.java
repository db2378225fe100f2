/*
 * Builds a bookmark edit view from the given Bundle and adds it to the activity's view manager
 * each time run is called.
 */
package com.mx.garralia.bookmark;

import android.os.Bundle;

final class BookmarkViewRunnable implements Runnable {

    private NewBookmarkClickListener listener;
    private BookmarkActivity activity;
    private Bundle bundle;

    BookmarkViewRunnable(NewBookmarkClickListener input,
            BookmarkActivity activity, Bundle bundle) {
        listener = input;
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public final void run() {
        // The view is created inside run, so the work happens on whichever thread executes this
        // Runnable.
        activity.getViewManager().addView(activity.createEditView(bundle));
    }
}
