/*
 * Pairs a broadcast action with a weakly held IntentListener so BroadcastDispatcher can detect
 * duplicate registrations by value.
 */
package com.mx.melberio;

import java.lang.ref.WeakReference;

final class ReceiverEntry
{
    private BroadcastDispatcher dispatcher = null;
    WeakReference listenerRef = null;
	String action = null;

	public ReceiverEntry(BroadcastDispatcher d, IntentListener listener, String action)
	{
		this.dispatcher = d;
		this.listenerRef = new WeakReference(listener);
		this.action = action;
	}
	
    public final boolean equals(Object obj)
    {
        boolean ret = false;

        if (obj == null) 
        {
            ret = false;
        }
        else if (obj instanceof ReceiverEntry) 
        {
        	ReceiverEntry entry = (ReceiverEntry)obj;
            
    		// Listeners are compared by identity, so two entries whose listeners have both been
    		// collected match whenever their actions are equal.
    		ret = this.action.equals(entry.action) && this.listenerRef.get() == entry.listenerRef.get();
        }
        
        return ret;
    }
}
