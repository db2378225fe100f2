/*
 * A single row of the downloadable add-on list. It inflates its layout into itself and keeps the
 * child views in public fields, so the adapter can fill them on each bind without looking them up
 * again.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.garralia.free.mx200000008316.R;

final class AddonListItemView extends RelativeLayout {
	public ImageView iconView;
	public TextView nameView;
	public TextView sizeView;
	public TextView versionView;
	public TextView descriptionView;
	public Button actionButton;

	private MxAddonsListClientView owner;

	public AddonListItemView(MxAddonsListClientView view, Context ctx) {
		super(ctx);
		owner = view;

		// Passing this as the root attaches the inflated children directly to this RelativeLayout.
		View.inflate(ctx, R.layout.mx_apps_list_item, this);
		// Uses AbsListView params because the row is handed to a list view: full width, height
		// wrapped to content.
		setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		iconView = (ImageView) findViewById(R.id.app_icon);
		nameView = (TextView) findViewById(R.id.app_name);
		sizeView = (TextView) findViewById(R.id.app_size);
		versionView = (TextView) findViewById(R.id.app_vname);
		descriptionView = (TextView) findViewById(R.id.app_description);
		actionButton = (Button) findViewById(R.id.app_download);
	}
}
