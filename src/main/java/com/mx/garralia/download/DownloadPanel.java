/*
 * Client view for the download manager that adds the view built by
 * DownloadActivity.createContentView as a child during construction.
 */
package com.mx.garralia.download;

import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;

/**
 * 下载管理面板
 */
final class DownloadPanel extends MxClientView
{
    private DownloadActivity activity;
    
    public DownloadPanel( DownloadActivity activity, MxActivity mxActivity )
    {
        super( mxActivity );
        
        this.activity = activity;
        this.addView( activity.createContentView() );
    }
}
