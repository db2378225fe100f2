package com.mx.garralia.bookmark;

import android.text.TextUtils;
import android.view.View;

/**
 * The focus change event listener to decide visibility of the sort panel
 */
final class SearchFocusListener implements View.OnFocusChangeListener {
    /**
     * Keep a reference to bookmark client view, initialized in constructor only. 
     */
    private BookmarkClientView clientView;
    
    SearchFocusListener(BookmarkClientView clientView) {
        this.clientView = clientView;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Losing focus shows the sort panel again only when the search box is empty, so it stays
        // hidden while results are filtered.
        if (hasFocus) {
            this.clientView.sortPanel.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(this.clientView.searchInput.getText())) {
            this.clientView.sortPanel.setVisibility(View.VISIBLE);
        }
    }
}
