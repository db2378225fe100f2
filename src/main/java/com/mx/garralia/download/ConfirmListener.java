/*
 * Dialog button handler that passes the activity and the checkbox's state at click time to
 * DownloadActivity.removeAllDownloads.
 */
package com.mx.garralia.download;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class ConfirmListener implements DialogInterface.OnClickListener
{
  private DownloadActivity activity;
  private CheckBox checkBox; 
    
  ConfirmListener(DownloadActivity activity, CheckBox checkBox)
  {
    this.activity = activity;
    this.checkBox = checkBox;
  }

  public final void onClick(DialogInterface dialog, int item)
  {
      DownloadActivity.removeAllDownloads( activity, checkBox.isChecked() );
  }
}
