/*
 * Fetches autocomplete suggestions off the UI thread and then appends them to the adapter.
 * doInBackground uses the first string parameter as the pattern and asks the adapter for matching
 * items. onPostExecute adds each returned item and ignores a null or empty result.
 */
package com.mx.garralia;

import android.os.AsyncTask;

import java.util.Iterator;
import java.util.List;

final class AdapterLoadTask extends AsyncTask {
	private AutoCompleteAdapter adapter;

	AdapterLoadTask(AutoCompleteAdapter adapter) {
		this(adapter, (byte)0);
	}

	private AdapterLoadTask(AutoCompleteAdapter adapter, byte ignored) {
		super();
		this.adapter = adapter;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		List list = null;
		String[] strParams = (String[])params;
		if (strParams != null && strParams.length > 0) {
			String pattern = strParams[0];
			list = this.adapter.getSuggestions(pattern, false);
		}
		return list;
	}

	@Override
	protected final void onPostExecute(Object result) {
		List list = (List)result;
		if (list != null && list.size() > 0) {
			AutoCompleteAdapter targetAdapter = this.adapter;
			if (list == null) {
				throw new IllegalArgumentException();
			} else {
				// Change notification is switched off while items are added, and the single
				// notifyDataSetChanged afterwards tells the list about the whole batch at once.
				targetAdapter.setNotifyOnChange(false);
				Iterator iterator = list.iterator();
				while (iterator.hasNext()) {
					SuggestionItem item = (SuggestionItem)iterator.next();
					targetAdapter.add(item);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
}
