/*
 * Grid that forwards custom context-menu creation and menu clicks to one AddonMenuListener, given
 * through setMenuListener. Both calls do nothing when no listener is set. measureMode chooses
 * whether onMeasure passes the parent's height spec through or replaces it.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MxContextMenuListener;
import com.mx.braretro.MxMenuItem;

public class MxGridView
    extends GridView
    implements MxContextMenuListener
{

    public MxGridView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        measureMode = 0;
    }

    public MxGridView(Context context)
    {
        this(context, null);
    }

    public final void setMenuListener(AddonMenuListener addonmenulistener)
    {
        menuListener = addonmenulistener;
    }

    public void onMxMenuItemClick(MxMenuItem mxmenuitem, android.view.ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        if(menuListener != null){
        	menuListener.onMxMenuItemClick(mxmenuitem, contextmenuinfo);
        }
    }

    public boolean onCreateMxContextMenu(ContextMenuView contextmenuview, View v, android.view.ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        if(menuListener != null){
        	menuListener.onCreateMxContextMenu(contextmenuview, contextmenuinfo);
        }
        // Reports the menu as created even without a listener, and ignores the listener's own
        // return value.
        return true;
    }

    @Override
    public void onMeasure(int i, int j)
    {
        // Only the height spec j can be replaced; the width spec always passes through unchanged.
        switch(measureMode)
        {
        case 0:
        default:
            break;

        case 1:
            // mode 1: measure with an effectively unbounded AT_MOST height
            j = android.view.View.MeasureSpec.makeMeasureSpec(0x1fffffff, 0x80000000);
            break;
        }
        super.onMeasure(i, j);
    }

    private AddonMenuListener menuListener;
    private int measureMode;
}
