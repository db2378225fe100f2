/*
 * Click handler for download rows: moves the activity's cursor to the clicked row and resets
 * visibility. It then opens the file if that row's status counts as successful, and otherwise
 * passes the row id to locateDownload.
 */
package com.mx.garralia.download;

import android.view.View;
import android.widget.AdapterView;

/**
 * 下载列表项点击后的响应函数类
 */
final class ItemClickListener implements AdapterView.OnItemClickListener
{
  private DownloadActivity activity;
  ItemClickListener( DownloadActivity activity )
  {
    this.activity = activity;
  }

  public final void onItemClick( AdapterView parent, View v, int position, long id )
  {
    activity.cursor.moveToPosition( position );
    activity.resetVisibility();
    int state = activity.cursor.getInt( activity.statusColumn );

    if ( DownloadProvider.isStatusSuccess( state ) )
    {
        activity.openDownloadedFile();
    }
    else
    {
      activity.locateDownload( id );
    }
  }
}
