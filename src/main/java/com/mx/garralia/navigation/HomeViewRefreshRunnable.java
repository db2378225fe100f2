package com.mx.garralia.navigation;

/**
 * Refreshes the home view.
 */
final class HomeViewRefreshRunnable implements Runnable {

   private MxHomeView homeView;

   /**
    * Create a new instance of the HomeViewRefreshRunnable class.
    *
    * @param homeView The home view to refresh.
    */
   HomeViewRefreshRunnable(MxHomeView homeView) {
      this.homeView = homeView;
   }

   /**
    * @see Runnable#run()
    */
   @Override
   public void run() {
      this.homeView.refreshCursor();
   }
}
