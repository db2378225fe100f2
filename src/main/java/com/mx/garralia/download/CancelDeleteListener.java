package com.mx.garralia.download;

import android.content.DialogInterface;

/**
 * Listener for the cancel button on the delete dialog
 */
final class CancelDeleteListener implements DialogInterface.OnClickListener
{
  private DownloadActivity activity;
  
  CancelDeleteListener(DownloadActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Cancel changes nothing; the dialog closes by itself.
   */
  public final void onClick(DialogInterface dialog, int item) { }
}
