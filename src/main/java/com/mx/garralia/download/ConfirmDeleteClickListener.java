/*
 * Handles the OK button of the delete dialog. When the checkbox is ticked it first asks the
 * activity to delete the file, then deletes the activity's current cursor row from
 * DownloadProvider and cancels the notification whose id is that row's _id.
 */
package com.mx.garralia.download;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.CheckBox;

/**
 * Listener for the OK button on the delete dialog
 */
final class ConfirmDeleteClickListener implements DialogInterface.OnClickListener
{
  private DownloadActivity activity;
  private CheckBox checkBox;
  
  ConfirmDeleteClickListener( DownloadActivity activity, CheckBox checkBox )
  {
    this.activity = activity;
    this.checkBox = checkBox;
  }

  public final void onClick(DialogInterface dialog, int item)
  {
  	
      if (checkBox.isChecked()) {
          activity.deleteFileAtPosition();
      }
      // Read from wherever the activity's cursor sits at click time, so it must still be on the
      // chosen row.
      long rowId = activity.cursor.getLong(activity.idColumn);

      Uri contentUri = ContentUris.withAppendedId(DownloadProvider.contentUri, rowId);
      activity.getContentResolver().delete(contentUri, null, null);
      int downloadId = activity.cursor.getInt(activity.cursor
              .getColumnIndex("_id"));
      activity.downloadManager.notificationManager.cancel(downloadId);

  }
}
