/*
 * Context menu for the main frame whose onItemAdded hook passes the item straight to the click
 * listener together with the layout's current menuTarget.
 */
package com.mx.braretro;

import android.view.ViewGroup;

final class MainFrameMenu extends ContextMenuView {
	
	private MxMainFrameLayout layout;

	MainFrameMenu(MxMainFrameLayout layout, ViewGroup parent,
									MxMenuItemClickListener clickListener, int width) {
		
		super(parent, clickListener, width);
		this.layout = layout;
	}

	@Override
	protected final void onItemAdded(MxMenuItem item) {
		listener.onMxMenuItemClick(item, layout.menuTarget);
	}
}
