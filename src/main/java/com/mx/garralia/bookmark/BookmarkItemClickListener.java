/*
 * Handles taps on bookmark list rows. A folder row swaps the list cursor for that folder's
 * children and records it as the current folder; any other row opens its URL.
 */
package com.mx.garralia.bookmark;

import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.util.BackgroundPainter;

final class BookmarkItemClickListener implements AdapterView.OnItemClickListener
{
    BookmarkItemClickListener(BookmarkClientView clientView)
    {
        this.clientView = clientView;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // The row's tag decides the action, and rows without a tag are ignored. The adapter row id
        // is used as the folder id.
        BookmarkItemTag entry = (BookmarkItemTag) view.getTag();
        if (entry != null)
        {
            if (entry.isFolder)
            {
                clientView.adapter.changeCursor(BookmarkDao.queryChildren(id, clientView.sortOrder));
                clientView.getActivity().startManagingCursor(clientView.adapter.getCursor());
                BookmarkClientView.currentFolderId = id;
                BookmarkClientView.currentFolderTitle = entry.title;
            }
            else
            {
                BackgroundPainter.openUrl(entry.url, true, clientView.getActivity());
            }
        }
    }

    private BookmarkClientView clientView;
}
