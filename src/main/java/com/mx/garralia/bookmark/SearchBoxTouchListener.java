package com.mx.garralia.bookmark;

import android.view.MotionEvent;
import android.view.View;

/**
 * OnTouchListener that hides the keyboard and clears focus of the search input on touch
 */
final class SearchBoxTouchListener implements View.OnTouchListener {
    /**
     * Keep a reference to bookmark client view, initialized in constructor only.
     */
    private BookmarkClientView clientView;
    
    SearchBoxTouchListener(BookmarkClientView clientView) {
        this.clientView = clientView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motion) {
        // Acts only while the search box has focus; the touch is never consumed.
        if (this.clientView.searchInput.hasFocus()) {
            this.clientView.inputMethodManager.hideSoftInputFromWindow(this.clientView.getApplicationWindowToken(),
                    0);
            this.clientView.searchInput.clearFocus();
        }
        // Returning false lets the touched view handle the event normally.
        return false;
    }
}
