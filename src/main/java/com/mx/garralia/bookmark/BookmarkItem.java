package com.mx.garralia.bookmark;

/**
 * Folder item shown in the folder list of the bookmark edit view
 */
final class BookmarkItem {
  /**
   * These are folders only. Level is the nesting depth, which sets the indent shown in
   * FolderAdapter.
   */
  long id;
  long parentId;
  String title;
  int level;
}
