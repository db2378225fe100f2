/*
 * Process-wide dispatcher that records listener/action entries and registers its one shared
 * BroadcastReceiver with the stored Context for each requested action. setContext must be called
 * before registerReceiver, or the Context call fails with a null reference.
 */
package com.mx.melberio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.mx.selvarel.Logger;

import java.util.ArrayList;

public final class BroadcastDispatcher
{
    private static BroadcastDispatcher instance = null;
    private Context context;
	
	ArrayList receivers = new ArrayList();
	
	private BroadcastReceiver receiver = new DispatchReceiver(this);

	public static BroadcastDispatcher getInstance()
	{
	    if (instance == null)
	        instance = new BroadcastDispatcher();

	    return instance;
	}
	
    public final void registerReceiver(String action, IntentListener listener)
	{
		ReceiverEntry entry = new ReceiverEntry(this, listener, action);

		IntentFilter filter = new IntentFilter();
		filter.addAction(action);

		this.context.registerReceiver(this.receiver, filter);
		
		// Duplicates are judged by ReceiverEntry.equals, meaning the same action and the same
		// listener instance; a duplicate is only logged and is not added to the list.
		if (!this.receivers.contains(entry))
		{
		    this.receivers.add(entry);
		}
		else
		{
			Logger.warn("BroadcastDispatcher",
					"You add the duplicate data" + entry.action);
		}
	}
	
	public final void setContext(Context ctx)
	{
		this. context = ctx;
	}
	
	public final void unregisterListener(IntentListener l)
	{
		ReceiverEntry entry = null;
		for (int i = 0; i < receivers.size(); i++)
		{
			entry = (ReceiverEntry)this.receivers.get(i);
			if (entry.listenerRef.get() == l)
			{
				receivers.remove(entry);
				// Step back after a removal so the entry that shifts into index i is also checked;
				// for example, adjacent matches at 0 and 1 are both removed.
				i--;
			}
		}
	}
}
