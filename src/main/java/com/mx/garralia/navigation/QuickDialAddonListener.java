/*
 * Popup-menu handler that uninstalls the add-on behind the selected quick dial. Only items with
 * source 6 are acted on: their URL column is looked up as an add-on, and the add-on is uninstalled
 * when found. The popup is dismissed and a tap recorded for every source.
 */
package com.mx.garralia.navigation;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import com.mx.garralia.addons.Addon;
import com.mx.garralia.addons.AddonManager2;
import com.mx.garralia.statistics.StatisticsManager;

final class QuickDialAddonListener implements View.OnClickListener
{
  private QuickDialPopupProvider holder;
  
  QuickDialAddonListener(QuickDialPopupProvider holder)
  {
    this.holder = holder;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    if (MxHomeView.getItemSource(this.holder.homeView, this.holder.selectedIndex) == 6)
    {
      Cursor cursor = (Cursor)this.holder.homeView.adapter.getItem(this.holder.selectedIndex);
      String url = cursor.getString(cursor.getColumnIndex("url"));
      if (!TextUtils.isEmpty(url))
      {
        Addon addon = AddonManager2.getInstance().findAddon(url);
        if (addon != null) {
          addon.uninstall();
        }
      }
    }
    this.holder.homeView.gridView.dismissPopup();
    StatisticsManager.getInstance().recordUiTap(15, 1);
    
  }
}
