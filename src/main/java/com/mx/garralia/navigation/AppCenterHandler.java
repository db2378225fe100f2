package com.mx.garralia.navigation;

import android.os.Handler;
import android.os.Message;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.braretro.TaskExecutor;

/**
 * A handler to handle events during data loading and processing.
 */
final class AppCenterHandler extends Handler {

   /**
    * The enclosing activity
    */
   final MxAppCenterActivity activity;

   /**
    * Creates a new AppCenterHandler
    */
   AppCenterHandler(MxAppCenterActivity activity) {
      this.activity = activity;
   }

   @Override
   public void handleMessage(Message msg) {
      switch (msg.what) {

      case 0x800001c:

         // For 0x800001c, arg1 carries the progress code; only 101, categories loaded, is acted
         // on.
         switch (msg.arg1) {
         case 101:
            // After the categories are loaded, update the UI

            activity.showSubject();
            // Both follow-up tasks run only after the categories exist, since they depend on them.
            TaskExecutor.getInstance().execute(new AppCenterRefreshTask(this));
            TaskExecutor.getInstance().execute(new AppCategoryFetchTask(this));
            return;
         default:
            return;
         }

      // Sent by AppCategoryLoader when loading or parsing fails.
      case 102:
         // Show the connection error
         activity.statusView.setText(activity.getResources().getString(R.string.app_center_connect_error));
         break;

      default:
         break;
      }
   }
}
