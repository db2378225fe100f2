package com.mx.garralia.navigation;

import android.os.Handler;

import com.mx.garralia.util.HttpClient2;
import com.mx.braretro.MxAsyncTask;

import org.json.JSONObject;

/**
 * A task to fetch category names for a language
 */
final class AppCategoryLoader extends MxAsyncTask {

   /**
    * The binded activity
    */
   private MxAppCenterActivity activity;

   /**
    * Creates a new app category loader
    */
   AppCategoryLoader (MxAppCenterActivity activity, Handler handler) {
      // 0x800001c is the message what that AppCenterHandler reads for this task's progress.
      super(handler, 0x800001c);
      this.activity = activity;
   }

   /**
    * Do the data fetching work
    */
   @Override
   protected void doInBackground() {
      try {
         if (loadCategories()) {
            // Send success message when needed
            this.sendProgress(101);
         }
      } catch (Exception e) {
          e.printStackTrace();
       }
   }

   /**
    * Load the app categories for the current language, using the cached copy
    * when present. Returns true on success and false otherwise
    */
   private boolean loadCategories() {
      boolean succeed = false;
      try {
         // A new HttpClient2 replaces the activity's client on every load.
         activity.httpClient = new HttpClient2();

         String appCate = null;
         if (activity.prefs.contains("sorts" + activity.language)) { 
            appCate = activity.prefs.getString("sorts" + activity.language, null);
         } else {
            appCate = HttpClient2.get("http://mm.browser.example/webapp/appstore.php?lang=" + activity.language);
            // The response is cached before it is parsed; a reply that cannot be parsed is
            // dropped from the cache below so a later load fetches it again.
            activity.prefs.edit().putString("sorts" + activity.language, appCate).commit();
         }

         // Parse the category list

         JSONObject sortAppCate = new JSONObject(appCate);
         activity.categories = sortAppCate.getJSONArray("appcate");
         activity.categoryCount = activity.categories.length();

         succeed = true;
      } catch (Exception e) {
         e.printStackTrace();
         activity.prefs.edit().remove("sorts" + activity.language).commit();
         // Message 102 makes AppCenterHandler show the connection error; in that case no progress
         // 101 is sent.
         handler.obtainMessage(102).sendToTarget();
      }
      return succeed;
   }
}
