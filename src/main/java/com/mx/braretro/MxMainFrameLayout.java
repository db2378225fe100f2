package com.mx.braretro;

import android.content.Context;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mx.calnovan.ReflectionUtil;
import com.mx.calnovan.ReflectionWrapException;

/**
 * Root frame of an MxActivity. A context menu asked for by a view that is an MxContextMenuListener
 * is shown as the app's own menu: the view fills it and gets the click, together with the view's
 * context menu info (kept in menuTarget). Other views get the platform's context menu.
 */
final class MxMainFrameLayout extends FrameLayout {

    /**
     * Info for the most recent menu request, passed to building and clicks. It is null when the
     * lookup failed.
     */
    ContextMenu.ContextMenuInfo menuTarget;

    MxMainFrameLayout(Context context) {
        super(context);
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        if (!(originalView instanceof MxContextMenuListener)) {
            return super.showContextMenuForChild(originalView);
        }
        MxContextMenuListener listener = (MxContextMenuListener) originalView;
        try {
            // getContextMenuInfo is protected in View; the views here override it to describe the
            // touched item (list position, web hit test).
            menuTarget = (ContextMenu.ContextMenuInfo) ReflectionUtil.invokeMethod(View.class,
                    originalView, "getContextMenuInfo", null, null);
        } catch (ReflectionWrapException e) {
            e.printStackTrace();
            // Reset so the info of an earlier menu is not passed on.
            menuTarget = null;
        }
        MainFrameMenu menu = new MainFrameMenu(this, this, listener,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // When the listener builds no menu, nothing is shown and the request reports that it was
        // not handled.
        if (!listener.onCreateMxContextMenu(menu, originalView, menuTarget)) {
            return false;
        }
        // Centred in the frame, with no offset.
        menu.show(Gravity.CENTER, 0, 0);
        return true;
    }
}
