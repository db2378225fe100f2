/*
 * Long-press listener for the official skin list that returns false for every item, so the event
 * is not consumed and the framework can carry on with other handling such as a context menu.
 */
package com.mx.garralia.skincenter;

import android.view.View;
import android.widget.AdapterView;

final class OfficialSkinItemLongClickListener implements
		AdapterView.OnItemLongClickListener {

	private OfficialSkinViewWrapper skinWrapper;
	
	OfficialSkinItemLongClickListener(OfficialSkinViewWrapper sw) {
		skinWrapper = sw;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}
}
