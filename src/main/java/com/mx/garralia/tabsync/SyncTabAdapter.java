/*
 * Shows a list whose first row is a fixed, styled title and whose remaining rows each show one
 * entry from the host view's tabs list, taking title and url from a SyncTabItem. Row n maps to
 * tabs entry n-1, and getCount, getItem and getView all depend on that offset.
 */
package com.mx.garralia.tabsync;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mx.garralia.free.mx200000008316.R;

final class SyncTabAdapter extends BaseAdapter {
    private MxSyncTabClientView clientView;
    /**
     * Built once in the constructor and reused every time the header row is bound.
     */
    private TextAppearanceSpan titleSpan;

	SyncTabAdapter(MxSyncTabClientView host) {
        clientView = host;
        titleSpan = new TextAppearanceSpan(clientView.getContext(), R.style.history_group_title);
    }

    @Override
    public final int getCount() {
    	// The extra row is the header, so three tabs give four rows.
    	return clientView.tabs.size() + 1;
    }

    @Override
    public final Object getItem(int position) {
        // The header row has no backing tab, so callers get null for position 0.
        return position == 0 ? null : clientView.tabs.get(position - 1);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
    	boolean convertFlag = convertView == null;
    	if (convertFlag) {
            convertView = new SyncTabItemView(clientView, clientView.getContext());
        }

    	SyncTabItemView item = (SyncTabItemView) convertView;
        SyncTabItem tabItem;

        // Recycled views may come from either row type, so both branches set visibility, enabled
        // state and background again.
        if (position == 0) {
            String title = clientView.getContext().getString(R.string.sync_tab_client_view_title);
            item.setBackgroundDrawable(clientView.getHistoryFolderBackground());
            SpannableStringBuilder b = new SpannableStringBuilder(title);
            b.setSpan(titleSpan, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            item.titleView.setText(b);
            item.titleView.setGravity(Gravity.LEFT);
            item.timeView.setVisibility(View.GONE);
            item.favicon.setVisibility(View.GONE);
            item.urlView.setVisibility(View.GONE);
            item.setEnabled(false);
        } else {
            item.timeView.setVisibility(View.GONE);
            item.favicon.setVisibility(View.GONE);
            item.urlView.setVisibility(View.VISIBLE);
            item.setEnabled(true);
            item.setBackgroundDrawable(clientView.getBookmarkBackground());

            // Position 1 reads tabs index 0, skipping the header.
            tabItem = (SyncTabItem) clientView.tabs.get(position-1);
            item.titleView.setText(tabItem.title);
            item.urlView.setText(tabItem.url);
        }

        return convertView;
    }
}
