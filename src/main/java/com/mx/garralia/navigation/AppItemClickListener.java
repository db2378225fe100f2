package com.mx.garralia.navigation;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.statistics.StatisticsManager;

/**
 * Opens an app center item in the fullscreen web view.
 */
final class AppItemClickListener implements AdapterView.OnItemClickListener {
   private MxAppCenterActivity activity;

   private AppCenterAdapter adapter;

   AppItemClickListener(MxAppCenterActivity activity, AppCenterAdapter adapter) {
      this.activity = activity;
      this.adapter = adapter;
   }

   @Override
   public void onItemClick(AdapterView parent, View view, int position, long id) {
      // Get the URL to be opened and opens it
      AppCenterItem item = (AppCenterItem)adapter.items.get(position);
      // The page to open is the item's url; its name goes to the statistics below.
      String url = item.url;

      Intent intent = new Intent(this.activity, MxFullscreenWebviewActivity.class);
      intent.putExtra("url", url);
      // An item whose screen is "fullh" opens with orientation 4; every other item uses 5,
      // the same codes QuickDialItemClickListener passes.
      if ("fullh".equals(item.screen)) {
         intent.putExtra("orientation", 4);
      } else {
         intent.putExtra("orientation", 5);
      }
      activity.startActivity(intent);

      // Record the statistics data
      String stat = (String)activity.adapter.getTitles().get(activity.currentIndex);
      StatisticsManager.getInstance().recordWebSort(2, stat, item.name);
   }
}
