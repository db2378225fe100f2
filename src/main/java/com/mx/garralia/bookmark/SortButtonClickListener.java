/*
 * Toggles the bookmark sort drop-down when the sort button is clicked. It closes the menu if it is
 * showing; otherwise it refills the menu from the sort XML, updates the icon for the current sort
 * order and opens it below the sort panel. A null sortMenu makes clicks do nothing.
 */
package com.mx.garralia.bookmark;

import android.view.View;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.braretro.MxMenuInflater;

/**
 * OnClickListener of sort button.
 */
final class SortButtonClickListener implements View.OnClickListener {
    /**
     * Keep a reference to bookmark client view, initialized in constructor only
     */
    private BookmarkClientView clientView;
    
    /**
     * A menu inflater to create sort menu
     */
    private MxMenuInflater menuInflater;

    SortButtonClickListener(BookmarkClientView clientView,
            MxMenuInflater menuInflater) {
        this.clientView = clientView;
        this.menuInflater = menuInflater;
    }

    @Override
    public final void onClick(View v) {
        if (this.clientView.sortMenu != null) {
            if (this.clientView.sortMenu.isShowing()) {
                this.clientView.sortMenu.close();
            } else {
                // Inflated anew on every open and built before the icon update, so the icon is set
                // on items that exist.
                this.menuInflater.inflate(R.xml.bookmark_contextmenu_sort, this.clientView.sortMenu);
                this.clientView.sortMenu.buildItems();
                BookmarkClientView.updateSortIcon(this.clientView, this.clientView.sortOrder);
                this.clientView.sortMenu.showAsDropDown(this.clientView.sortPanel);
            }
        }
    }
}
