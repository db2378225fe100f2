/*
 * Sends an online-time report and keeps its state in static fields shared by every instance and by
 * ConnectivityListener. The state is whether the network is up, the last report result, and a 0/1
 * online state. reset() restores all of them to their starting values.
 */
package com.mx.melberio;

import com.mx.selvarel.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.TimerTask;

class OnlineTimeTask extends TimerTask
{
    /**
     * The default is 600,000 ms (ten minutes), and getInterval restores it if the value becomes
     * zero or negative.
     */
    public static long intervalMillis = 1000 * 60 * 10;
	public static int onlineState = 0;
    private static int lastResult = -1;
    static boolean connected = false;
    
    public static void reset()
    {
        onlineState = 0;
    	lastResult = -1;
    	connected = false;
    	intervalMillis = 1000 * 60 * 10;
    }

	@Override
	public void run()
	{
		Logger.debug("onlineTimeStatisticsTask", "Sent Online Time Statistics Request");
		
		// Without connectivity no request is made, and the state falls back to 0 and the interval
		// to its default.
		if (!connected)
		{
			Logger.debug("onlineTimeStatisticsTask", "has no connectivity");
			onlineState = 0;
			intervalMillis = 1000 * 60 * 10;

			return;
		}
        
        try
        {
            AccountManager.getInstance();
            AccountManager.getInstance();
            String onlineUrl = AccountManager.getOnlineUrl();
            lastResult = AccountManager.reportOnlineTime(new URL(onlineUrl));
            
            if (1 == lastResult)
            {
            	if (onlineState == 0)
            		onlineState = 1;
            }
            else
            {
            	onlineState = 0;
            }
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
	}

	static long getInterval()
	{
	    if (intervalMillis <= 0)
	    	intervalMillis = 1000 * 60 * 10;
	    
		return intervalMillis;
	}

	static boolean isOnline()
	{
		return connected && (lastResult == 0 ||
				lastResult == 1 ||
				lastResult == 6);
	}
}
