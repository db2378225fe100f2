/*
 * Long-click listener that opens the context menu of the given MxListView.
 */
package com.mx.braretro;

import android.view.View;

final class MxListLongClickListener implements View.OnLongClickListener {

    private MxListView listView;

    MxListLongClickListener(MxListView mxlistview) {
        listView = mxlistview;
    }

    @Override
    public final boolean onLongClick(View view) {
        listView.showContextMenu();
        // Returning true consumes the long click.
        return true;
    }

}
