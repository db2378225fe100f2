/*
 * Runnable posted by NewFolderClickListener; when it runs, it asks the activity to build an edit
 * view from the bundle and adds that view to the view manager.
 */
package com.mx.garralia.bookmark;

import android.os.Bundle;

final class EditPageRunnable implements Runnable {
  private BookmarkActivity activity;
  private Bundle bundle;
  private NewFolderClickListener owner;
  
  EditPageRunnable(NewFolderClickListener listener, BookmarkActivity act, Bundle b) {
    owner = listener;
    activity = act;
    bundle = b;
  }
  
  @Override
  public void run() {
    activity.getViewManager().addView(activity.createEditView(bundle));
  }

  
}
