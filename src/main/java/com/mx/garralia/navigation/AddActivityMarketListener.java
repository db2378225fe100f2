/*
 * Click handler on the add screen that opens the add-on market page in the browser activity with a
 * new-tab action, closes the add screen and records a tap.
 */
package com.mx.garralia.navigation;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.statistics.StatisticsManager;

final class AddActivityMarketListener implements View.OnClickListener
{
  private MxAddActivity activity;
  
  AddActivityMarketListener(MxAddActivity paramMxAddActivity)
  {
    this.activity = paramMxAddActivity;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    Intent intent = new Intent("com.mx.garralia.OPEN_IN_NEW");
    intent.setClass(this.activity, MxBrowserActivity.class);
    intent.setData(Uri.parse("mx://addons/market"));
    intent.putExtra("appid", "com.mx.garralia.local");
    this.activity.startActivity(intent);
    // Finishing after startActivity removes the add screen, so leaving the browser does not show
    // it again.
    this.activity.finish();
    StatisticsManager.getInstance().recordUiTap(16, 3);
    
  }
}
