/*
 * Filter for the auto-complete adapter. It fetches suggestions for the typed text, refills the
 * adapter with the non-null results, and turns a chosen suggestion into its URL.
 */
package com.mx.garralia;

import android.widget.Filter;

import java.util.Iterator;
import java.util.List;

final class SuggestionFilter extends Filter {
    private AutoCompleteAdapter adapter;

    SuggestionFilter(AutoCompleteAdapter adapter1) {
        super();
        this.adapter = adapter1;
    }

    /**
     * A null constraint gives empty results with count 0, and so does a null suggestion list.
     */
    protected final android.widget.Filter.FilterResults performFiltering(CharSequence constraint) {
        android.widget.Filter.FilterResults results = new Filter.FilterResults();
        if (constraint != null) {
            List suggestions = this.adapter.getSuggestions(constraint.toString(), true);
            if (suggestions != null) {
                results.count = suggestions.size();
                results.values = suggestions;
            }
        }
        return results;
    }

    protected final void publishResults(CharSequence charsequence, Filter.FilterResults filterresults) {
        AutoCompleteAdapter adapter1 = this.adapter;
        List list = (List) filterresults.values;
        // Auto-notify is turned off while the adapter is cleared and refilled, so listeners get a
        // single change notice at the end.
        adapter1.setNotifyOnChange(false);
        adapter1.clear();
        if (list != null) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                SuggestionItem item = (SuggestionItem) iterator.next();
                if (item != null) {
                    adapter1.add(item);
                }
            }
        }
        adapter1.notifyDataSetChanged();
    }

    /**
     * Choosing a suggestion puts its URL, not its title, into the text field; null gives an empty
     * string.
     */
    public final CharSequence convertResultToString(Object obj) {
        if (obj == null) {
            return "";
        } else {
            return ((SuggestionItem) obj).url;
        }
    }
}
