/*
 * Supplies the bookmark list's filter cursor: a non-empty search text returns matching bookmarks,
 * and anything else returns the children of the current folder.
 */
package com.mx.garralia.bookmark;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

final class BookmarkFilterProvider implements FilterQueryProvider {

    private BookmarkCursorAdapter adapter;
    private BookmarkClientView view;

    BookmarkFilterProvider(BookmarkCursorAdapter cursorAdapter,
            BookmarkClientView clientView) {
        adapter = cursorAdapter;
        view = clientView;
    }

    @Override
    public final Cursor runQuery(CharSequence constraint) {
        // The constraint is stored on the adapter before querying, so the adapter holds the latest
        // text, including null or empty when the search is cleared.
        adapter.searchText = constraint;
        if (constraint != null && constraint.length() > 0) {
            return BookmarkDao.searchBookmarks(constraint);
        }
        else {
            return BookmarkDao.queryChildren(BookmarkClientView
                    .currentFolderId, adapter.clientView
                    .sortOrder);
        }
    }
}
