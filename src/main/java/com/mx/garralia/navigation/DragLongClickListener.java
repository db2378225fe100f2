/*
 * Long-press handler for the drag grid. It records the grid bounds, switches the grid to editing,
 * takes a bitmap of the pressed cell to drag, and shows the item popup menu above or below that
 * cell. The press on the last adapter position is consumed with no drag. Other presses return
 * false, so the long click is reported as not consumed.
 */
package com.mx.garralia.navigation;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.free.mx200000008316.R;

final class DragLongClickListener
  implements AdapterView.OnItemLongClickListener
{
  private DragGridView grid;
  
  DragLongClickListener(DragGridView paramDragGridView)
  {
    this.grid = paramDragGridView;
  }
  
  @Override
  public final boolean onItemLongClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    int[] arrayOfInt = new int[2];
    this.grid.getLocationOnScreen(arrayOfInt);
    this.grid.gridTop = this.grid.getTop();
    this.grid.gridBottom = (this.grid.gridTop + this.grid.getBottom());
    // The last cell cannot be dragged. Returning true consumes the press without starting a drag
    // or showing the menu.
    if (paramInt == ((QuickDialCursorAdapter)paramAdapterView.getAdapter()).getCount() - 1) {
      return true;
    }
    this.grid.startEditing();
    if (this.grid.dragListener != null) {
      this.grid.dragListener.onDragStart();
    }
    this.grid.dragPosition = paramInt;
    arrayOfInt = new int[2];
    paramView.getLocationInWindow(arrayOfInt);
    paramView.setDrawingCacheEnabled(true);
    // The drawing cache is copied before it is destroyed, so the drag bitmap stays valid.
    Bitmap bitmap = Bitmap.createBitmap(paramView.getDrawingCache());
    paramView.destroyDrawingCache();
    this.grid.startDrag(bitmap, arrayOfInt[0], arrayOfInt[1]);
    // The menu's y position is the cell top in the window minus the popup height minus the item
    // padding. For example, a top of 300, a popup of 120 and padding of 10 give 170. If the result
    // is not positive, the menu drops below the cell instead.
    paramInt = arrayOfInt[1] - (int)this.grid.getResources().getDimension(R.dimen.wv_select_popwindow_height) - (int)this.grid.getResources().getDimension(R.dimen.navigation_item_padding_right);
    if (paramInt > 0)
    {
      this.grid.itemMenu.setPosition(this.grid.dragPosition);
      this.grid.popupWindow.showAtLocation(this.grid, 51, arrayOfInt[0], paramInt);
    }
    else
    {
      this.grid.itemMenu.setPosition(this.grid.dragPosition);
      this.grid.popupWindow.showAsDropDown(paramView);
    }
    return false;
  }
}
