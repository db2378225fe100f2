/*
 * Dialog button handler for the flow mode tip. When the check box is ticked at click time, it
 * stores save_flow_mode_is_show_tipmsg as true; in every case it then loads the gate mode URL.
 */
package com.mx.garralia;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class FlowModeTipClickListener
  implements DialogInterface.OnClickListener
{
  private MxBrowserActivity activity;
  private CheckBox checkBox;
  
  FlowModeTipClickListener(MxBrowserActivity activity, CheckBox checkBox)
  {
    this.activity = activity;
    this.checkBox = checkBox;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    if (this.checkBox.isChecked())
      this.activity.getMxSharedPreferences().edit().putBoolean("save_flow_mode_is_show_tipmsg", true).commit();
    this.activity.loadGateModeUrl();
  }
}
