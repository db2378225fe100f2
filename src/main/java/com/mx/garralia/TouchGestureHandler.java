/*
 * Watches raw touch events for the browser activity to manage its panels and toolbar. While the
 * current tab is selecting text, or the activity's ignoreFlag is set, events go straight to the
 * container and are consumed. Otherwise the handler tracks each gesture from ACTION_DOWN onward:
 * in full screen it hides the panels on taps outside them, and it shows the toolbar on the first
 * large move or on release. downX, downY and moved carry state between the calls of one gesture.
 */
package com.mx.garralia;

import android.view.MotionEvent;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.TouchEventHandler;

final class TouchGestureHandler extends TouchEventHandler
{
  private MxBrowserActivity activity;
  private int downX;
  private int downY;
  private boolean moved;
  
  TouchGestureHandler(MxBrowserActivity paramMxBrowserActivity)
  {
    this.activity = paramMxBrowserActivity;
  }
  
  @Override
  public final boolean onTouch(MotionEvent event) {
    // true means the event is consumed; only the two forwarding cases return it, and every tracked
    // event returns false.
    boolean bool = true;
    if (((BrowserTab)this.activity.getViewManager().getCurrentView()).isSelectTextMode())
    {
    	this.activity.container.dispatchTouch(event);
    	return bool;
    }
    
    if (this.activity.ignoreFlag)
    {
      this.activity.container.dispatchTouch(event);
      return bool;
    }
    
    bool = false;
    int i = (int)event.getX();
    int j = (int)event.getY();
    
    switch (event.getAction())
    {
	    case MotionEvent.ACTION_DOWN:
	    	// In full-screen mode, a tap outside both the top panel and the bottom toolbar goes to
	    	// the activity's hidePanels.
	    	if (this.activity.mFullScreenMode)
			{
				// visibleRect is reused for both panels, so the top-panel hit must be computed
				// before the toolbar's rect overwrites it.
				this.activity.topPanel.getGlobalVisibleRect(this.activity.visibleRect);
				boolean bool3 = this.activity.visibleRect.contains(i, j);
				boolean bool4;
				this.activity.bottomToolBar.getGlobalVisibleRect(this.activity.visibleRect);
				bool4 = this.activity.visibleRect.contains(i, j);
				if (bool3 || bool4)
				{
				}else
				{
					this.activity.hidePanels();
				}
			}
	    	this.downX = i;
            this.downY = j;
            this.moved = false;
            break;
	    case MotionEvent.ACTION_MOVE:
	    	// Only the first move past the threshold acts in each gesture, until the next
	    	// ACTION_DOWN resets moved.
	    	if(this.moved) break;
	    	int k = this.downX;
            // The threshold is 20 px on each axis: after a down at (100,100), a move to (110,118)
            // is ignored, while a move to (100,125) sets moved.
            if ((Math.abs(k - i) <= 20) && (Math.abs(this.downY - j) <= 20)) break;
            this.moved = true;
            if (this.activity.isFullScreenMode())
	          this.activity.container.toolbar.show(true);
	    	break;
	    case MotionEvent.ACTION_UP:
	    	// On release the toolbar is shown in full screen or when layoutMode is 2, whether or
	    	// not the finger moved.
	    	if ((this.activity.isFullScreenMode()) || (BrowserPreferences.getInstance().layoutMode == 2))
		          this.activity.container.toolbar.show(true);
	    	break;
    }
    
    return bool;
  }
}
