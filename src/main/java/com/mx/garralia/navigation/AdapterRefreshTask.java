package com.mx.garralia.navigation;

/**
 * Same work as AdapterRefreshRunnable: refreshes the adapter at position in activity.adapters.
 */
final class AdapterRefreshTask implements Runnable {

   private MxAppCenterActivity activity;

   private int position;

   AdapterRefreshTask(MxAppCenterActivity activity, int position) {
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
