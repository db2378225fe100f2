/*
 * A single quick-dial cell. It inflates the item layout, keeps its thumbnail, window icon and
 * title views, and carries the record's id, source, url and grid position in public fields that
 * other code fills in.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.free.mx200000008316.R;

public class MxHomeView$QuickDialItem extends LinearLayout {
	public int id;
	public int source;
	public String url;

	private LinearLayout content;
	public ImageView thumbnail;
	ImageView windowIcon;
	public TextView title;
	public int position;
	private MxHomeView homeView;

	public MxHomeView$QuickDialItem(MxHomeView homeView, Context context) {
		super(context);

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The layout is inflated without a parent and then wrapped in this LinearLayout by
		// addView, rather than becoming this view itself.
		content = (LinearLayout) inflater.inflate(R.layout.quickdial_item,
				null);
		thumbnail = (ImageView) content.findViewById(R.id.blank_page_thumbnail);
		windowIcon = (ImageView) content.findViewById(R.id.blank_page_window);
		title = (TextView) content.findViewById(R.id.blank_page_title);
		this.homeView = homeView;
		addView(content);
	}
}
