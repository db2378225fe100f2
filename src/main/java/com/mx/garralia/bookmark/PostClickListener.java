/*
 * Posts the edit view's pendingRunnable to the clicked view's queue, so it runs after this click
 * handler returns.
 */
package com.mx.garralia.bookmark;

import android.view.View;

final class PostClickListener implements View.OnClickListener {
  private BookmarkEditView view = null;
  
  PostClickListener(BookmarkEditView v) {
    view = v;
  }
  
  @Override
  public final void onClick(View v) {
    v.post(view.pendingRunnable);
  }

}
