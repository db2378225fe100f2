/*
 * Saves the edit view's form. A title is always required; after that, the "new" argument adds a
 * folder or bookmark under parentId, and "edit" updates the row with the given _id. Every save
 * attempt then posts the view's pendingRunnable. A failed input check returns early instead and
 * leaves the view open with a field error or a toast.
 */
package com.mx.garralia.bookmark;

import android.text.TextUtils;
import android.view.View;

import com.mx.garralia.free.mx200000008316.R;

final class SaveClickListener implements View.OnClickListener {
  private BookmarkEditView view = null;
  
  SaveClickListener(BookmarkEditView v) {
    view = v;
  }
  
  @Override
  public final void onClick(View v) {
    String title = view.titleEdit.getText().toString();
    String url = view.urlEdit.getText().toString();
    
    if (TextUtils.isEmpty(title)) {
      view.titleEdit.setError(view.getContext().getString(
          R.string.bm_error_title_empty));
      view.titleEdit.requestFocus();
      return;
    }
    
    if (view.arguments.getBoolean("new", false)) {
      // Add new folder or bookmark
      if (view.arguments.getBoolean("isFolder")) {
        // A folder title already used in the same parent is refused.
        if (BookmarkEditView.folderTitleExists(view.parentId, title)) {
          view.getActivity().showToastMessage(view.getContext().getString(R.string.bm_folder_exists));
          return;
        }
        // Create new folder
        long result = BookmarkDao.addFolder(title, view.parentId);
        // -1 from BookmarkDao means the insert failed; only the toast differs, and the runnable
        // below is posted in both cases.
        if (result != -1)
          view.getActivity().showToastMessage(view.getResources().getText(R.string.bm_saved).toString());
        else
          view.getActivity().showToastMessage(view.getResources().getText(R.string.bm_save_error).toString());
      } else {
        // The url is required only for bookmarks, not for folders.
        if (TextUtils.isEmpty(url)) {
          view.urlEdit.setError(view.getContext().getString(
              R.string.bm_error_url_empty));
          view.urlEdit.requestFocus();
          return;
        }
        if (BookmarkEditView.bookmarkExists(view.parentId, title, url)) {
          view.getActivity().showToastMessage(view.getContext().getString(R.string.bm_fav_exists));
          return;
        }
        // Create new bookmark
        long result = BookmarkDao.addBookmark(title, url, view.parentId);
        if (result != -1)
          view.getActivity().showToastMessage(view.getResources().getText(R.string.bm_saved).toString());
        else
          view.getActivity().showToastMessage(view.getResources().getText(R.string.bm_save_error).toString());
      }
      v.post(view.pendingRunnable);
    } else if (view.arguments.getBoolean("edit", false)) {
      long id = view.arguments.getLong("_id");
      // Only pass a parent when it was changed
      Long parent = null;
      // For example, a bookmark opened from parent 4 with parentId still 4 passes null; moving it
      // to 7 passes 7.
      if (view.arguments.getLong("parent") != view.parentId)
        parent = view.parentId;
      if (view.arguments.getBoolean("isFolder")) {
        // A folder has no url, only save the title and parent
        BookmarkDao.updateBookmark(id, parent, title, null);
        v.post(view.pendingRunnable);
      } else {
        // The url check runs after the parent is computed, so an empty url saves nothing.
        if (TextUtils.isEmpty(url)) {
          view.urlEdit.setError(view.getContext().getString(
              R.string.bm_error_url_empty));
          view.urlEdit.requestFocus();
          return;
        }
        BookmarkDao.updateBookmark(id, parent, title, url);
        v.post(view.pendingRunnable);
      }
    }
  }
}
