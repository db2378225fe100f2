/*
 * On a long press, shows the context menu of the current browser tab's view, taken from the
 * activity's view manager.
 */
package com.mx.garralia;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class BrowserGestureListener extends GestureDetector.SimpleOnGestureListener
{
  private MxBrowserActivity activity;
  
  BrowserGestureListener(MxBrowserActivity paramMxBrowserActivity)
  {
    this.activity = paramMxBrowserActivity;
  }
  
  @Override
  public final void onLongPress(MotionEvent e)
  {
    Object localObject = this.activity.getViewManager().getCurrentView();
    localObject = ((BrowserTab)localObject).getView();
    // The menu is skipped when the view is null or has no parent, that is, when it is not
    // attached.
    if ((localObject != null) && (((View)localObject).getParent() != null))
      ((View)localObject).showContextMenu();
  }
}
