/*
 * Handles a tap on a category tab: the tab's tag holds the page index, which moves the pager,
 * becomes the adapter's selected index and picks the title recorded in statistics.
 */
package com.mx.garralia.navigation;

import android.view.View;

import com.mx.garralia.statistics.StatisticsManager;

final class CategoryClickListener implements View.OnClickListener {

   private MxAppCenterActivity activity;

   CategoryClickListener(MxAppCenterActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      // The tag must be a non-null Integer; any other tag fails the cast or the unboxing.
      int selected = (Integer)view.getTag();

      this.activity.pager.snapToScreen(selected, 1.0);
      activity.adapter.setSelectedIndex(selected);
      activity.adapter.notifyDataSetChanged();
      String statisticsLabel = (String)activity.adapter.getTitles().get(selected);
      StatisticsManager.getInstance().recordWebCount(6, statisticsLabel);
   }
}
