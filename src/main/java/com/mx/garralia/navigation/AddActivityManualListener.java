/*
 * Click handler on the add screen that opens the manual-entry activity with the add action, closes
 * the add screen and records a UI tap statistic.
 */
package com.mx.garralia.navigation;

import android.content.Intent;
import android.view.View;

import com.mx.garralia.statistics.StatisticsManager;

final class AddActivityManualListener
  implements View.OnClickListener
{
  private MxAddActivity activity;
  
  AddActivityManualListener(MxAddActivity paramMxAddActivity)
  {
    this.activity = paramMxAddActivity;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    Intent intent = new Intent(this.activity, MxAddManuallyActivity.class);
    // This action matches the ADD_QUICKDIAL branch the manual screen's save handler checks, so
    // saving inserts a new quick dial instead of editing one.
    intent.setAction("com.mx.quickdial.ADD_QUICKDIAL");
    this.activity.startActivityForResult(intent, 1);
    this.activity.finish();
    StatisticsManager.getInstance().recordUiTap(16, 1);
    StatisticsManager.getInstance().recordUiTap(16, 1);
    
  }
}
