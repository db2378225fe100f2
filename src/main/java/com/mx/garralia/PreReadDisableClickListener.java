/*
 * Dialog button handler that turns off the preread_mode preference, posts message 1001 to the
 * activity's notify handler and dismisses the dialog. The preference is written first, so it
 * already reads false by the time that message is handled.
 */
package com.mx.garralia;

import android.content.DialogInterface;

import com.mx.garralia.preferences.BrowserPreferences;

final class PreReadDisableClickListener
  implements DialogInterface.OnClickListener
{
  private MxBrowserActivity activity;
  
  PreReadDisableClickListener(MxBrowserActivity paramActivity)
  {
    this.activity = paramActivity;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
	BrowserPreferences.getInstance().putBoolean("preread_mode", false);
    this.activity.getNotifyHandler().sendEmptyMessage(1001);
    paramDialogInterface.dismiss();
  }
}
