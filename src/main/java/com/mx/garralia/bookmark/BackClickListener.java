package com.mx.garralia.bookmark;

import android.view.View;

/**
 * Click listener that calls the edit view's goBack directly when clicked, without posting it to a
 * queue.
 */
final class BackClickListener implements View.OnClickListener {
  private BookmarkEditView view = null;
  
  BackClickListener(BookmarkEditView v) {
    view = v;
  }
  
  @Override
  public final void onClick(View v) {
    view.goBack();
  }

}
