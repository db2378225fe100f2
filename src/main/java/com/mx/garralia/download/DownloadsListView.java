/*
 * List view for downloads whose long-press menu depends on the status and control of the pressed
 * row, and whose commands act on the activity's cursor. onCreateMxContextMenu moves that cursor to
 * the pressed row and records selectedPosition, and onMxMenuItemClick later reads the same
 * position to pause, resume, open, rename, delete or restart the download. The activity must be
 * set, through the activity constructor or setActivity, before either callback runs.
 */
package com.mx.garralia.download;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MxListView;
import com.mx.braretro.MxMenuItem;
import com.mx.braretro.MxMenuItemImpl;

import java.io.File;

public class DownloadsListView extends MxListView {
  /**
   * Null after the XML constructor until setActivity is called; both menu callbacks dereference
   * it.
   */
  private DownloadActivity activity;
  
  public DownloadsListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }
  
  public DownloadsListView(DownloadActivity activity) {
    super(activity);
    this.activity = activity;
    init();
  }
  
  public final void setActivity(DownloadActivity activity) {
    this.activity = activity;
  }

  /**
   * 初始化列表框
   */
  private void init() 
  {
    // No cache colour hint and no divider; the view fills the parent's width and carries layout
    // weight 1.
    setCacheColorHint(0);
    setDividerHeight(0);
    setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
    setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                                  LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
  }

  @Override
  public void onMxMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo menuInfo)
  {
    // Command ids match the second entry of each row built in onCreateMxContextMenu.
    int itemId = item.getCommandId();
    switch (itemId) 
    {
      
      //下载文件暂停
      case 32777:
      {
          // Uses the cursor row positioned when the menu was built; control 1 is written here and
          // 0 by the resume case.
          int downloadId = activity.cursor.getInt(activity.cursor.getColumnIndexOrThrow("_id"));
          DownloadController.setDownloadControl(activity.getBaseContext(), downloadId, 1);
          break;
      }
      
      //下载文件继续
      case 32776:
      {
          int downloadId = activity.cursor.getInt(activity.cursor.getColumnIndexOrThrow("_id"));
          DownloadController.setDownloadControl(activity.getBaseContext(), downloadId, 0);
          break;
      }
      
      //打开已下载的文件
      case 32773:
      {
        activity.resetVisibility();
        activity.openDownloadedFile();
        break;
      }
        
      case 32780:
      {
        // Repositions from selectedPosition rather than relying on the cursor's current row. For
        // example, _data "/sdcard/dl/a.apk" gives directory "/sdcard/dl/" with the trailing
        // separator kept, and a path without a separator gives an empty directory.
        int position = activity.selectedPosition;
        String filePath, directory, title;
        View view = null;

        activity.cursor.moveToPosition( position );
        filePath = activity.cursor.getString( activity.cursor.getColumnIndex( "_data" ) );
        directory = filePath.substring(0, filePath.lastIndexOf(File.separator) + 1);
        title = activity.cursor.getString( activity.cursor.getColumnIndex( "title" ) );

        final LayoutInflater factory = LayoutInflater.from( activity );
        view = factory.inflate( R.layout.download_rename_dialog, null );

        EditText editText = ( EditText ) view.findViewById( R.id.download_rename );
        // The title column, not the file name, seeds the edit box; RenameClickListener receives
        // the directory and the full old path.
        editText.setText( title );
        new AlertDialog.Builder(activity).setIcon(R.drawable.icon).setTitle(R.string.download_menu_rename)
           .setView(view)
           .setPositiveButton(R.string.ok,  new RenameClickListener( activity, editText, directory, filePath ))
           .setNegativeButton(R.string.cancel, new NoOpClickListener( activity ) ).create().show();
 
        break;
      }
      
      //重新下载
      case 32774:
        activity.restartDownload();
        break;
        
      //删除下载任务
      case 32775:
      {
        // Ticked by default, so confirming also asks the activity to delete the file unless the
        // user unticks it; the width is in pixels.
        CheckBox checkBox = new CheckBox( activity );
        checkBox.setText( R.string.download_delete_file );
        checkBox.setChecked( true );
        checkBox.setWidth( 260 );
        new AlertDialog.Builder(activity).setIcon(R.drawable.icon).setTitle(R.string.downloader_dialog_title)
           .setView(checkBox)
           .setPositiveButton(R.string.ok, new ConfirmDeleteClickListener( activity, checkBox ))
           .setNegativeButton(R.string.cancel, new CancelDeleteListener( activity ) ).create().show();
        break;
      }
      
      //继续下载未完成的任务
      case 32781:
      {       
        // Passes the row's id, control, supportrange and _data to
        // DownloadController.restartDownload; this command is offered only for rows whose status
        // is pending retry.
        int downloadId = activity.cursor.getInt( activity.cursor.getColumnIndexOrThrow( "_id" ) );
        int control = activity.cursor.getInt( activity.cursor.getColumnIndexOrThrow( "control" ) );
        int state = activity.cursor.getInt( activity.cursor.getColumnIndexOrThrow( "status" ) );
        int supportRange = activity.cursor.getInt( activity.cursor.getColumnIndexOrThrow( "supportrange" ) );
        String path = activity.cursor.getString( activity.cursor.getColumnIndexOrThrow( "_data" ) );
          
        DownloadController.restartDownload(activity.getBaseContext(), downloadId, control,
                                           supportRange, path);
        break;
      }
    }
  }

  
  @Override
  public boolean onCreateMxContextMenu(ContextMenuView menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    // Positions the cursor on the pressed row and records it so the later click handler and the
    // rename case act on the same download.
    AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
    activity.cursor.moveToPosition(acmi.position);
    activity.selectedPosition = acmi.position;

    activity.cursor.moveToPosition(acmi.position);
    int state = activity.cursor.getInt(activity.cursor.getColumnIndex("status"));
    int[][] menuItems;

    // Success rows get open, redownload, delete and rename; failed rows get redownload and delete;
    // pending-retry rows get the 32781 continue command and delete; other rows depend on control
    // below.
    if (DownloadProvider.isStatusSuccess( state )) 
    {
      menuItems = new
                 int[][]{{R.drawable.c_menu_download_start, 32773, R.string.download_menu_open},
                 {R.drawable.c_menu_redownload, 32774, R.string.download_menu_redownload},
                 {R.drawable.c_menu_delete, 32775, R.string.download_menu_clear},
                 {R.drawable.c_menu_rename, 32780, R.string.download_menu_rename}};
    } 
    else if (DownloadProvider.isStatusFailed( state )) 
    {
        menuItems = new int[][] { 
                { R.drawable.c_menu_redownload, 32774,
                        R.string.download_menu_redownload },
                { R.drawable.c_menu_delete, 32775,
                        R.string.download_menu_clear } };
    }else if(DownloadProvider.isStatusPendingRetry( state )) {
        menuItems = new int[][] { 
                { R.drawable.c_menu_download_start, 32781,
                        R.string.download_menu_redownload },
                { R.drawable.c_menu_delete, 32775,
                        R.string.download_menu_clear } };
    } else {
      activity.cursor.moveToPosition(acmi.position);
      int control = activity.cursor.getInt(activity.cursor.getColumnIndex("control"));
      // Only status 192 with control 0 offers pause, and only 193 with control 1 offers resume;
      // any other pair falls back to redownload and delete.
      if ( ( 192 == state ) && 
           ( control == 0 ) ) 
      {
          menuItems = new
                     int[][]{{R.drawable.c_menu_download_pause, 32777, R.string.download_menu_suspend},
                     {R.drawable.c_menu_delete, 32775, R.string.download_menu_clear}};         
      } 
      else if ( ( 193 == state )	&& 
            ( 1 == control ) ) 
      {
          menuItems = new
                     int[][]{{R.drawable.c_menu_download_start, 32776, R.string.download_menu_resume},
                     {R.drawable.c_menu_delete, 32775, R.string.download_menu_cancel}};
      } 
      else 
      {
        String message = " DownloadsListView Unhandled status:" + 
                         String.valueOf( state );
          menuItems = new
                     int[][]{{R.drawable.c_menu_redownload, 32774, R.string.download_menu_redownload},
                     {R.drawable.c_menu_delete, 32775, R.string.download_menu_clear}};
      }
    }


    // Each row is {icon, command id, label}, while bind takes label, icon and command id in that
    // order.
    for ( int i = 0; i < menuItems.length; i++ )
    {
        MxMenuItemImpl menuItemImpl = ( MxMenuItemImpl ) menu.createItem();
        MxMenuItem menuItem = ( MxMenuItem ) menuItemImpl.bind( menuItems[i][2], menuItems[i][0], menuItems[i][1]);
        menu.addItem( menuItem );
    }
    
    return true;
  }
}
