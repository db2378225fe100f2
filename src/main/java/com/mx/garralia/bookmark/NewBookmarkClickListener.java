/*
 * On click, builds arguments with "new" set and no "isFolder", then posts a BookmarkViewRunnable
 * with the activity so it runs after the click.
 */
package com.mx.garralia.bookmark;

import android.os.Bundle;
import android.view.View;

final class NewBookmarkClickListener implements View.OnClickListener {
  private BookmarkBottomBar owner;
  
  NewBookmarkClickListener(BookmarkBottomBar b) {
    owner = b;
  }
  
  @Override
  public void onClick(View v) {
    BookmarkActivity act = (BookmarkActivity) owner.clientView.getActivity();

    Bundle args = new Bundle();
    args.putBoolean("new", true);
    v.post(new BookmarkViewRunnable(this, act, args));        
  }

  
}
