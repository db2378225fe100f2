/*
 * Makes the tapped folder the parent: shows its title in the spinner and stores the click id,
 * which FolderAdapter sets to the folder's database id, as parentId.
 */
package com.mx.garralia.bookmark;

import android.view.View;
import android.widget.AdapterView;

final class ParentFolderClickListener implements AdapterView.OnItemClickListener {
  private BookmarkEditView view;
  
  ParentFolderClickListener(BookmarkEditView v) {
    view = v;
  }

  @Override
  public void onItemClick(AdapterView adapterView, View v, int position, long id) {
    BookmarkItem item = (BookmarkItem) ((FolderAdapter)adapterView.getAdapter()).getItem(position);
    view.folderSpinner.setSelectedTitle(item.title);
    view.parentId = id;
  }

}
