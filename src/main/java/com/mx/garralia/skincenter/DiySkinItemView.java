/*
 * Builds a fixed-size list or grid cell for a DIY skin. It inflates diy_skin_item_view into itself
 * and exposes the icon, flag and recommend images as public fields for the caller to fill.
 */
package com.mx.garralia.skincenter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mx.garralia.free.mx200000008316.R;

final class DiySkinItemView extends FrameLayout {

	public ImageView icon;
	public ImageView flag;
	public ImageView recommend;
	
	private DiySkinView diySkinView;

	public DiySkinItemView(DiySkinView dsv, Context context) {
		super(context);
		diySkinView = dsv;
		View.inflate(context, R.layout.diy_skin_item_view, this);
		icon = (ImageView) findViewById(R.id.diy_skin_icon);
		flag = (ImageView) findViewById(R.id.diy_skin_flag);
		recommend = (ImageView) findViewById(R.id.diy_skin_recommend);
		int itemWidth = context.getResources().getDimensionPixelSize(
				R.dimen.diy_skin_item_width);
		int itemHeight = context.getResources().getDimensionPixelSize(
				R.dimen.diy_skin_item_height);
		// AbsListView.LayoutParams takes the width and height dimensions as pixels, so every cell
		// gets the same size inside its list or grid.
		setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
	}

}
