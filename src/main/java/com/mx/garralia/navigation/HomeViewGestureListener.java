/*
 * Reacts to the outcome of a load on the home view. On success it sets the browser activity's
 * ignore flag, turns off gestures on the home view and records a tap statistic. On failure it
 * resets the grid view and clears the flag.
 */
package com.mx.garralia.navigation;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.statistics.StatisticsManager;

final class HomeViewGestureListener implements LoadListener {

   private MxHomeView homeView;

   HomeViewGestureListener(MxHomeView homeView) {
      this.homeView = homeView;
   }

   /**
    * @see LoadListener#onSuccess()
    */
   @Override
   public void onSuccess() {
      ((MxBrowserActivity)this.homeView.getActivity()).setIgnoreFlag(true);
      this.homeView.setCanPerformGesture(false);
      
      // Record the statistical data
      StatisticsManager.getInstance().recordUiTap(14, 2);
   }

   /**
    * @see LoadListener#onFailure()
    */
   @Override
   public void onFailure() {
      this.homeView.gridView.reset();
      ((MxBrowserActivity) this.homeView.getActivity()).setIgnoreFlag(false);
   }
}
