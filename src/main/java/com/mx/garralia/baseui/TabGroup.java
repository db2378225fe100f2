package com.mx.garralia.baseui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Scrolling host of the tab strip (root of tp_custom_tab_group).
 */
public class TabGroup extends HorizontalScrollView {

	/**
	 * Layout inflation calls this constructor, so the (Context, AttributeSet) form is needed.
	 */
	public TabGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
