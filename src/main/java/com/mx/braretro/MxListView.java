/*
 * Forwards context-menu creation and item clicks to a listener that is set later; with no
 * listener, creation returns false and clicks are dropped. The two-argument constructor installs a
 * long-click listener bound to this list, and the one-argument constructor reaches it with null
 * attributes.
 */
package com.mx.braretro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

/**
 * List whose context menu is the app's own menu (see MxMainFrameLayout): building and clicks go to
 * the listener set with setContextMenuListener, with the list's AdapterContextMenuInfo.
 */
public class MxListView extends ListView implements MxContextMenuListener {

    private MxContextMenuListener contextMenuListener = null;

    public MxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(new MxListLongClickListener(this));
    }

    public MxListView(Context context) {
        this(context, null);
    }

    public final void setContextMenuListener(MxContextMenuListener listener) {
        contextMenuListener = listener;
    }

    @Override
    public boolean onCreateMxContextMenu(ContextMenuView menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        // Returning false makes the main frame skip showing the menu, whether no listener is set
        // or the listener itself returns false.
        return contextMenuListener != null
                && contextMenuListener.onCreateMxContextMenu(menu, view, menuInfo);
    }

    @Override
    public void onMxMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
        if (contextMenuListener != null) {
            contextMenuListener.onMxMenuItemClick(item, menuInfo);
        }
    }
}
