/*
 * Connection callbacks for DownloadService: on connect it clears the service's binding flag and
 * requests a new file scan while holding the service's lock.
 */
package com.mx.garralia.download;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * A service connection for the DownloadService.
 */
public final class DownloadServiceConnection implements ServiceConnection
{
  private DownloadService service;
  
  public DownloadServiceConnection(DownloadService service)
  {
    this.service = service;
  }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        service.binding = false;
        synchronized ( service )
        {
        	service.startScan();
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        synchronized ( service )
        {
        }
    }
}
