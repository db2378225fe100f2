/*
 * Receives favicons from WebIconDatabase and stores each one against its page URL through
 * BookmarkDao.updateFavicon2, keeping no state of its own.
 */
package com.mx.garralia.bookmark;

import android.graphics.Bitmap;
import android.webkit.WebIconDatabase;

final class FaviconListener implements WebIconDatabase.IconListener {

    @Override
    public final void onReceivedIcon(String url, Bitmap icon) {
        String s = new StringBuilder().append("onReceivedIcon; url:")
                .append(url).toString();
        BookmarkDao.updateFavicon2(url, icon);
    }
}
