/*
 * Dialog button handler that dismisses the dialog whose button was clicked, with no other effect.
 */
package com.mx.garralia;

import android.content.DialogInterface;

final class DismissClickListener2
  implements DialogInterface.OnClickListener
{
  private MxBrowserActivity activity;
  
  DismissClickListener2(MxBrowserActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
  }
}
