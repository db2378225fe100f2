/*
 * Toggles a NavCategoryItemView open or closed on click. When the item has a content view, its
 * visibility and the owner's expanded flag both flip; the title arrow is refreshed in every case.
 */
package com.mx.garralia.navigation;

import android.view.View;

final class NavCategoryItemClickListener
	implements android.view.View.OnClickListener
{
	@Override
	public final void onClick(View clickedView)
	{
		if(owner.contentView != null)
		{
			// Visibility comes from the old flag, so expanded true hides the content, and only
			// then is the flag inverted.
			owner.contentView.setVisibility(owner.expanded ? View.GONE : View.VISIBLE);
			NavCategoryItemView navcategoryitemview = owner;
			boolean flag;
			if(!owner.expanded)
				flag = true;
			else
				flag = false;
			navcategoryitemview.expanded = flag;
		}
		// Also runs when there is no content view, redrawing the arrow from the unchanged flag.
		NavCategoryItemView.updateTitleArrow(owner);
	}

	NavCategoryItemClickListener(NavCategoryItemView navcategoryitemview)
	{
		super();
		owner = navcategoryitemview;
	}

	private NavCategoryItemView owner;
}
