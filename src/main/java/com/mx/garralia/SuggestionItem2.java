/*
 * Suggestion entry holding a title, icon, type and URL, tied to its SearchEngineManager.
 */
package com.mx.garralia;

import android.graphics.drawable.Drawable;

public final class SuggestionItem2 {
    CharSequence title;
    Drawable icon;
    int type;
    String url;
    private SearchEngineManager owner;

    public SuggestionItem2(SearchEngineManager owner) {
        this.owner = owner;
    }
}
