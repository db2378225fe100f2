/*
 * On click, sets "new" and "isFolder", the keys SaveClickListener reads, then posts an
 * EditPageRunnable, which adds an edit view for a new folder.
 */
package com.mx.garralia.bookmark;

import android.os.Bundle;
import android.view.View;

final class NewFolderClickListener implements View.OnClickListener {

  private BookmarkBottomBar owner;
  
  NewFolderClickListener(BookmarkBottomBar b) {
    owner = b;
  }
  
  @Override
  public void onClick(View v) {
    BookmarkActivity act = (BookmarkActivity) owner.clientView.getActivity();

    Bundle args = new Bundle();
    args.putBoolean("new", true);
    args.putBoolean("isFolder", true);
    v.post(new EditPageRunnable(this, act, args));
  }

 

  
}
