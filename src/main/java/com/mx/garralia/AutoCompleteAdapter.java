/*
 * Feeds an AutoCompleteTextView's dropdown with suggestions from SearchProviderRegistry.
 * getSuggestions picks the history source or the search-engine source. On the history path it
 * cancels any running AdapterLoadTask and re-posts the constraint to the handler with a delay, so
 * only the latest input stays pending. getView binds each SuggestionItem's title, text and icon
 * into a row.
 */
package com.mx.garralia;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.calnovan.TextUtil;

import java.util.List;

public final class AutoCompleteAdapter extends ArrayAdapter implements Filterable {

	AdapterLoadTask queryTask;
	private Filter filter = new SuggestionFilter(this);
	private Handler handler = new OwnerMessageHandler(this);
	private AutoCompleteTextView textView;

	/**
	 * Keeps the new task in queryTask so cancelQueryTask can stop it later; a task already stored
	 * there is not cancelled here.
	 */
	static void startQueryTask(AutoCompleteAdapter adapter, String constraint) {
		adapter.queryTask = (AdapterLoadTask) new AdapterLoadTask(adapter).execute(new String[]{constraint});
	}

	public AutoCompleteAdapter(Context context, AutoCompleteTextView view) {
		super(context, 0);
		this.textView = view;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = View.inflate(getContext(), R.layout.auto_complete_suggestion, null);
		}

		SuggestionItem item = (SuggestionItem) getItem(position);
		TextView text1 = (TextView)view.findViewById(R.id.auto_complete_title);
		TextView text2 = (TextView)view.findViewById(R.id.auto_complete_text);
		ImageView imageView = (ImageView)view.findViewById(R.id.auto_complete_icon);
		// An empty or null line is hidden with GONE so the row collapses; a non-empty one gets the
		// keyword highlighted.
		if (TextUtils.isEmpty(item.title)) {
			text1.setVisibility(View.GONE);
		} else {
			text1.setText(TextUtil.highlight(getContext(), item.title, item.keyword, R.style.url_suggestion_highlight));
			text1.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(item.text)) {
			text2.setVisibility(View.GONE);
		} else {
			text2.setVisibility(View.VISIBLE);
			text2.setText(TextUtil.highlight(getContext(), item.text, item.keyword, R.style.url_suggestion_highlight));
		}

		// A bitmap icon wins over a resource id, and the default icon is shown when neither is
		// set.
		if (item.icon != null) {
			imageView.setImageBitmap((Bitmap) item.icon.get());
		} else if (item.iconResourceId != 0) {
			imageView.setImageResource(item.iconResourceId);
		} else {
			imageView.setImageResource(R.drawable.default_icon);
		}
		return view;
	}

	@Override
	public final Filter getFilter() {
		return filter;
	}

	protected final List getSuggestions(String constraint, boolean includeHistory) {
		Object list;

		if (includeHistory) {
			// Each history query drops the previous task and delayed message, then schedules
			// message 1 to fire 1000 ms later. Typing "a" then "ab" within a second leaves only
			// the "ab" message.
			cancelQueryTask();
			handler.removeMessages(1);
			if (!TextUtils.isEmpty(constraint)) {
				Message msg = handler.obtainMessage(1, constraint);
				handler.sendMessageDelayed(msg, 1000);
			}
			// Both sources go through the registry's one current provider, which receives the URI;
			// the list is null if no provider is current.
			list = SearchProviderRegistry.getInstance()
					.query("content://mx.history", constraint);
		} else {
			list = SearchProviderRegistry.getInstance()
					.query("content://suggestion.searchengine", constraint);
		}
		return (List) list;
	}

	@Override
	public final void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (textView != null && textView.isPopupShowing()) {
			textView.showDropDown();
		}
	}

	public final void clearSuggestions() {
		handler.removeMessages(1);
		cancelQueryTask();
	}

	private void cancelQueryTask() {
		if (queryTask != null) {
			queryTask.cancel(true);
			queryTask = null;
		}
	}
}
