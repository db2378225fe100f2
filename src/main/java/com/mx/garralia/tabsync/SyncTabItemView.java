/*
 * Builds one row of the synced-tabs list by inflating the row layout into itself, fixing its
 * height and side padding, and exposing the icon, time, title and URL views as public fields for
 * the caller to fill.
 */
package com.mx.garralia.tabsync;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.garralia.free.mx200000008316.R;

final class SyncTabItemView extends RelativeLayout {

	private MxSyncTabClientView owner;
	public ImageView favicon;
	public TextView timeView;
	public TextView titleView;
	public TextView urlView;

	public SyncTabItemView(MxSyncTabClientView owner, Context context) {
		super(context);
		this.owner = owner;

		View.inflate(getContext(), R.layout.sync_tab_item, this);
		int height = (int) getResources().getDimension(R.dimen.view_item_height);
		// The -1 width is MATCH_PARENT, so the row spans its list, and the height comes from the
		// item dimension resource.
		setLayoutParams(new AbsListView.LayoutParams(-1, height));

		int paddingLeft = (int) getResources().getDimension(R.dimen.paddingLeft);
		int paddingRight = (int) getResources().getDimension(R.dimen.paddingRight);
		setPadding(paddingLeft, 0, paddingRight, 0);
		setGravity(Gravity.CENTER_VERTICAL);

		favicon = (ImageView) findViewById(R.id.favicon);
		timeView = (TextView) findViewById(R.id.sync_tab_time);
		titleView = (TextView) findViewById(R.id.sync_tab_title);
		urlView = (TextView) findViewById(R.id.sync_tab_url);
	}

	@Override
	public final void setPressed(boolean pressed) {
		// Pressed state changes only while the row is enabled, so a disabled row shows no press
		// feedback.
		if (isEnabled()) {
			super.setPressed(pressed);
		}
	}
}
