/*
 * Builds and handles the long-press menu on sync tab rows. onCreateMxContextMenu inflates the menu
 * for every row except the one with id 0. onMxMenuItemClick reads the pressed row's url and title
 * from its views, then opens a new tab, starts BookmarkActivity or adds a quick dial entry.
 */
package com.mx.garralia.tabsync;

import android.content.Intent;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mx.garralia.bookmark.BookmarkActivity;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.navigation.QuickDialDbWrapper;
import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MxContextMenuListener;
import com.mx.braretro.MxMenuInflater;
import com.mx.braretro.MxMenuItem;

final class TabContextMenuListener implements MxContextMenuListener {
    
    private MxSyncTabClientView clientView;
    
    
    TabContextMenuListener(MxSyncTabClientView clientView){
        this.clientView = clientView;
    }
    
    @Override
    public final void onMxMenuItemClick(MxMenuItem item,
            ContextMenu.ContextMenuInfo menuInfo) {
        // Values come from the row's TextViews rather than from tabs, so they are whatever the row
        // currently displays.
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        TextView tab_url;
        TextView tab_title;
        switch (item.getCommandId()) {
        case R.id.open_new_tab_in_url:
            tab_url = (TextView) adapterContextMenuInfo.targetView
                    .findViewById(R.id.sync_tab_url);
            CharSequence strUrl = tab_url.getText();
            // An empty url opens nothing; the other two commands act even when the url is empty.
            if (!TextUtils.isEmpty(strUrl))
                clientView.openNewUrl(strUrl.toString(), true);
            break;
        case R.id.add_to_bookmark:
            tab_url = (TextView) adapterContextMenuInfo.targetView
                    .findViewById(R.id.sync_tab_url);
            strUrl = tab_url.getText();
            tab_title = (TextView) adapterContextMenuInfo.targetView
                    .findViewById(R.id.sync_tab_title);
            CharSequence strTitle = tab_title.getText();
            Intent intent = new Intent();
            intent.setClass(clientView.getActivity(), BookmarkActivity.class);
            // Passes the row text as the CharSequence extras url and title, with new set to true.
            intent.putExtra("new", true);
            intent.putExtra("url", strUrl);
            intent.putExtra("title", strTitle);
            clientView.getActivity().startActivity(intent);
            break;
        case R.id.add_quick_open:
            // This case casts the row view itself to SyncTabItemView and reads its title and url
            // views directly.
            SyncTabItemView itemView = (SyncTabItemView) adapterContextMenuInfo.targetView;
            QuickDialDbWrapper.addQuickDial(clientView.getContext(), itemView.titleView.getText()
                    .toString(), itemView.urlView.getText().toString());
            break;
        }
    }

    @Override
    public final boolean onCreateMxContextMenu(ContextMenuView contextMenu,
            View view, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Row id 0 gets no menu items but still returns true, the same row TabItemClickListener
        // ignores.
        if (adapterContextMenuInfo.id == 0)
            return true;
        MxMenuInflater inflater = new MxMenuInflater(clientView.getContext());
        inflater.inflate(R.xml.sync_tab_contextmenu, contextMenu);
        return true;
    }

   

}
