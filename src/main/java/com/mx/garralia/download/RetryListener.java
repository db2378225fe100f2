/*
 * Holds a download activity and an id given at construction; its click handler reads neither.
 */
package com.mx.garralia.download;

import android.content.DialogInterface;

/**
 * Dialog button listener that does nothing when clicked.
 */
final class RetryListener implements DialogInterface.OnClickListener
{
  private DownloadActivity activity;
  private long id;
  
  RetryListener(DownloadActivity activity, long id)
  {
    this.activity = activity;
    this.id = id;
  }

  public final void onClick(DialogInterface dialog, int which) { }
}
