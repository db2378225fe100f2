package com.mx.garralia.navigation;

/**
 * Posted to refresh one page's adapter; position is the category id that keys the
 * adapter in activity.adapters.
 */
final class AdapterRefreshRunnable implements Runnable {

   private MxAppCenterActivity activity;

   private int position;

   AdapterRefreshRunnable(MxAppCenterActivity activity, int position) {
      this.activity = activity;
      this.position = position;
   }

   // Refreshes the adapter of the page at the given position

   @Override
   public void run() {
      AppCenterAdapter adapter = (AppCenterAdapter) activity.adapters.get(position);
      adapter.notifyDataSetChanged();
   }

}
