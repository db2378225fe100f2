/*
 * Inflates one cell of the official skin grid and exposes its title, update icon and selected
 * icon, so the adapter can fill them directly.
 */
package com.mx.garralia.skincenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.free.mx200000008316.R;

public class OfficialSkinViewWrapper$OfficialSkinAdapter$OfficalSKinItemView extends
		FrameLayout {
    public TextView title;
    public ImageView updateIcon;
    public ImageView selectedIcon;
    
    private OfficialSkinViewWrapper$OfficialSkinAdapter adapter;
	 
	public OfficialSkinViewWrapper$OfficialSkinAdapter$OfficalSKinItemView(OfficialSkinViewWrapper$OfficialSkinAdapter adapter,  Context context) {
		
		super(context);
		this.adapter = adapter;
		LayoutInflater.from(getContext()).inflate(R.layout.re_official_item_view, this);
        title = (TextView)findViewById(R.id.skin_content);
        updateIcon = (ImageView)findViewById(R.id.icon_update);
        selectedIcon = (ImageView)findViewById(R.id.icon_selected);
        // The state view is hidden in every cell built here.
        findViewById(R.id.state).setVisibility(View.GONE);
        int itemHeight = getResources().getDimensionPixelSize(R.dimen.official_skin_item_height);
        int itemWidth = getResources().getDimensionPixelSize(R.dimen.official_skin_item_width);
        // The cell sits in a grid, so it needs AbsListView.LayoutParams. Its size comes from fixed
        // dimension resources.
        setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
	}

}
