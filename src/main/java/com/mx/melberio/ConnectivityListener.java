/*
 * Tracks network connectivity for online-time reporting. On construction it subscribes itself to
 * connectivity broadcasts, and each broadcast updates OnlineTimeTask.connected and may start the
 * reporting cycle.
 */
package com.mx.melberio;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.mx.selvarel.Logger;

final class ConnectivityListener implements IntentListener
{
    ConnectivityListener()
    {
        registerListener();
    }
    
	public final void registerListener()
	{
		BroadcastDispatcher.getInstance().registerReceiver(ConnectivityManager.CONNECTIVITY_ACTION, this);
	}

	public final void onReceive(Intent intent)
	{
		boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

		if (noConnectivity)
		{
			OnlineTimeTask.connected = false;
			Logger.debug("AccountManager_OnlineTimeStatConnListener",
				"network has not been connected");
		}
		else
		{
			Logger.debug("AccountManager_OnlineTimeStatConnListener", "network has been connected");

			// Only the first connected broadcast while the online state is still 0 starts a cycle,
			// passing 0 as the interval. Later broadcasts find connected already true and do
			// nothing.
			if ((OnlineTimeTask.onlineState == 0) && (!OnlineTimeTask.connected))
			{
				OnlineTimeTask.connected = true;
				
				AccountManager.getInstance().scheduleOnline(0L);
			}
		}
	}
}
