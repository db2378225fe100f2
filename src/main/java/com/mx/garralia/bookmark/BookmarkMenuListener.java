/*
 * Builds and handles the long-press menu of the bookmark list. onCreateMxContextMenu inflates the
 * folder menu or the item menu depending on the row's tag. onMxMenuItemClick reads the same tag
 * again and acts on it: opening the edit view with the row's values, deleting a bookmark or a
 * whole folder tree, opening the URL directly or through a background-open broadcast, or adding it
 * to quick dial.
 */
package com.mx.garralia.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.navigation.QuickDialDbWrapper;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.MxContextMenuListener;
import com.mx.braretro.MxMenuInflater;
import com.mx.braretro.MxMenuItem;

final class BookmarkMenuListener implements MxContextMenuListener
{

    BookmarkMenuListener(BookmarkClientView clientView)
    {
        this.clientView = clientView;
    }

    @Override
    public final void onMxMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo menuInfo)
    {
        BookmarkItemTag entry = (BookmarkItemTag) ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView.getTag();
        if (entry != null)
            switch (item.getCommandId())
            {
            case R.id.bm_edit:
                // These keys are the ones loadBookmark reads. "_id" lets the folder picker hide an
                // edited folder's subtree, and a folder gets "isFolder" instead of "url".
                final Bundle editArgs = new Bundle();
                editArgs.putBoolean("edit", true);
                editArgs.putString("title", entry.title);
                editArgs.putLong("parent", entry.parentId);
                editArgs.putLong("_id", entry.rowId);
                if (entry.isFolder)
                    editArgs.putBoolean("isFolder", true);
                else
                    editArgs.putString("url", entry.url);

                final BookmarkActivity activity = (BookmarkActivity) clientView.getActivity();
                activity.getViewManager().addView(activity.createEditView(editArgs));
                break;
            case R.id.bm_delete:
                if (entry.isFolder)
                    BookmarkDao.deleteBookmarkTree(entry.rowId);
                else
                    BookmarkDao.deleteBookmark(entry.rowId);
                // Requerying the current cursor removes the deleted row while staying in the same
                // folder.
                clientView.adapter.getCursor().requery();
                clientView.adapter.notifyDataSetChanged();
                break;

            case R.id.open_new_tab_in_url_background:
                Intent intent = new Intent("com.mx.garralia.OPEN_BG_IN_NEW");
                intent.putExtra("url", entry.url);
                intent.putExtra("appid", "com.mx.garralia.local");

                MxBroadcastManager.getInstance().sendBroadcast(intent);

                break;

            case R.id.open_new_tab_in_url:
                BackgroundPainter.openUrl(entry.url, true, clientView.getActivity());
                break;
            
            case R.id.add_quick_open:
                final String url = entry.url;
                if (url != null)
                {
                    String navUrl = url;
                    if (!url.contains("://"))
                    {
                        navUrl = "http://" + navUrl;
                    }
                    QuickDialDbWrapper.addQuickDial(clientView.getContext(), entry.title ,navUrl);
                }
                break;
            }
    }

    @Override
    public final boolean onCreateMxContextMenu(ContextMenuView menuView, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        BookmarkItemTag entry = (BookmarkItemTag) ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView.getTag();
        if (entry != null)
        {
            final MxMenuInflater menuInflater = new MxMenuInflater(clientView.getContext());
            if (entry.isFolder)
                menuInflater.inflate(R.xml.bookmark_contextmenu_folder, menuView);
            else
                menuInflater.inflate(R.xml.bookmark_contextmenu_item, menuView);
        }
        // Returns true whether or not a menu was inflated.
        return true;
    }

    private BookmarkClientView clientView;
}
