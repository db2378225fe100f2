/*
 * Cancel button of the manual add/edit screen. It finishes the host activity without setting a
 * result, so nothing is saved.
 */
package com.mx.garralia.navigation;

import android.view.View;

final class AddManuallyCancelListener
  implements View.OnClickListener
{
  private MxAddManuallyActivity activity;
  
  AddManuallyCancelListener(MxAddManuallyActivity paramMxAddManuallyActivity)
  {
    this.activity = paramMxAddManuallyActivity;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    this.activity.hostActivity.finish();
  }
}
