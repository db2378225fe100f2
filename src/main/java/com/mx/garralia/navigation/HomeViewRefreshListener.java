/*
 * When a dismissal is reported, refreshes the home view's cursor, but only while that view is
 * active.
 */
package com.mx.garralia.navigation;

final class HomeViewRefreshListener implements NavDismissedListener {

   private MxHomeView homeView;

   HomeViewRefreshListener(MxHomeView homeView) {
      this.homeView = homeView;
   }

   @Override
   public void onDismissed() {
      if (this.homeView.isActive()) {
         this.homeView.refreshCursor();
      }
   }
}
