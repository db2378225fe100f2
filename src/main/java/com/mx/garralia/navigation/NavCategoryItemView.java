/*
 * A vertical section with a clickable title bar above a single content view. The title's click
 * listener is given this view. expanded starts true and decides whether setContentView shows or
 * hides the content. updateTitleArrow draws leftIcon on the left and a down or right arrow that
 * follows expanded.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.free.mx200000008316.R;

public class NavCategoryItemView extends LinearLayout {
	
	private Context context;
	TextView titleView;
	View contentView;
	/**
	 * Default params for content views that have none of their own: full width, wrap height,
	 * centred.
	 */
	private LinearLayout.LayoutParams itemParams;
	boolean expanded = false;
	/**
	 * A drawable id; 0 draws no left icon.
	 */
	int leftIcon;

	// Shows the left icon and an arrow matching the expanded state.
	static void updateTitleArrow(NavCategoryItemView view) {
		int left = view.leftIcon;
		int arrow = view.expanded ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_right;
		view.titleView.setCompoundDrawablesWithIntrinsicBounds(left, 0, arrow, 0);
		view.titleView.setCompoundDrawablePadding(10);
	}
	
	public NavCategoryItemView(Context context){
		super(context);		
				
		this.context = context;
		expanded = true;
		itemParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		itemParams.gravity = Gravity.CENTER;

		this.setOrientation(LinearLayout.VERTICAL);
		int titleHeight = this.getResources().getDimensionPixelSize(R.dimen.nav_category_title_height);
		LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, titleHeight);	
		layoutParams.topMargin = 5;
	
		titleView = new TextView(this.context);
		titleView.setBackgroundResource(R.drawable.navigation_title_bg);
		titleView.setTextSize(16);
		// The colour resource is read as text and parsed, so it must resolve to a string
		// Color.parseColor accepts.
		titleView.setTextColor(Color.parseColor(getResources().getString(R.color.tv_ui)));
		titleView.setPadding((int)getResources().getDimension(R.dimen.navigation_item_padding_left), 0, (int)getResources().getDimension(R.dimen.navigation_item_padding_right), 0);
		titleView.setLayoutParams(layoutParams);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setOnClickListener(new NavCategoryItemClickListener(this));
		addView(titleView);
	}
	public final void hideTitle(){
		titleView.setVisibility(View.GONE);
	}
	public final void setTitle(String title){
		// A null or empty title leaves the previous text unchanged.
		if(title != null && !"".equals(title)){
			titleView.setText(title);
		}
	}
	public final void setContentView(View view){
		// The previous content is removed first; passing null removes it without adding anything.
		// The new content's visibility follows expanded at the moment it is set.
		removeView(contentView);
		if(view != null){
			contentView = view;
			if(contentView.getLayoutParams() == null){
				contentView.setLayoutParams(itemParams);
			}
			contentView.setVisibility(expanded ? View.VISIBLE : View.GONE);
			addView(view);
		}
	}

}
