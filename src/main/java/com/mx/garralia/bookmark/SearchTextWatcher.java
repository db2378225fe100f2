package com.mx.garralia.bookmark;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * EditText watcher to search bookmarks by keyword
 */
final class SearchTextWatcher implements TextWatcher {
    /**
     * Keep a reference to bookmark client view, initialized in constructor only.
     */
    private BookmarkClientView clientView;
    
    SearchTextWatcher(BookmarkClientView clientView) {
        this.clientView = clientView;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every change, including deleting to an empty string, which calls filterBookmarks
        // with empty text.
        this.clientView.filterBookmarks(s);
    }
}
