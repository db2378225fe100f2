/*
 * Background task that marks the first category's adapter as loaded and then asks the activity to
 * load that category's items. Errors are only printed.
 */
package com.mx.garralia.navigation;

import com.mx.braretro.MxAsyncTask;

final class AppCenterRefreshTask extends MxAsyncTask
{
  private AppCenterHandler owner;
  
  AppCenterRefreshTask(AppCenterHandler appCenterController)
  {
    super(8389634, (byte)0);
    this.owner = appCenterController;
  }
  
  @Override
  protected final void doInBackground()
  {
    try
    {
      ((AppCenterAdapter)this.owner.activity.adapters.get(this.owner.activity.categoryIds.get(0))).loaded = true;
      // Category index 0 is the one loaded, whichever category is on screen.
      this.owner.activity.loadItems((Integer)this.owner.activity.categoryIds.get(0));
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
