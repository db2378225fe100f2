/*
 * Dialog button handler that closes the activity's other tabs only when the dialog's check box is
 * ticked; otherwise the click does nothing here.
 */
package com.mx.garralia;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class ConfirmClickListener
  implements DialogInterface.OnClickListener
{
  private MxBrowserActivity activity;
  private CheckBox checkBox;
  
  ConfirmClickListener(MxBrowserActivity activity, CheckBox checkBox)
  {
    this.activity = activity;
    this.checkBox = checkBox;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
    if (this.checkBox.isChecked()) {
      this.activity.closeOtherTabs();
    }
  }
}
