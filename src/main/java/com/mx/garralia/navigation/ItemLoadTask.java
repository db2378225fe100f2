package com.mx.garralia.navigation;

import android.os.Handler;

import com.mx.braretro.MxAsyncTask;

/**
 * Loads the items of one tab in the background.
 */
final class ItemLoadTask extends MxAsyncTask {

   private MxAppCenterActivity activity;

   private int index;

   /**
    * tabIndex is an index into activity.categoryIds; the value found there is passed to loadItems.
    */
   ItemLoadTask(MxAppCenterActivity activity, Handler handler, int key, int tabIndex) {
      super(handler, key);

      this.activity = activity;
      this.index = tabIndex;
   }

   /**
    * Load the items for the page at this task's index
    */

   @Override
   protected void doInBackground() {
      try {
   
         // Pause for 100ms before loading

         Thread.sleep(100);
         activity.loadItems((Integer) this.activity.categoryIds.get(this.index));

      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
