/*
 * Dispatches each received broadcast to the listeners registered in the manager's receivers list
 * whose action matches, holding listeners only weakly and pruning entries whose listener is gone.
 */
package com.mx.braretro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ActionReceiver extends BroadcastReceiver{
	
	private MxBroadcastManager registry;
	
	ActionReceiver(MxBroadcastManager registry) {
		this.registry = registry;
	}
    @Override
    public final void onReceive(Context ctx, Intent intent){
    	
    	String action = intent.getAction();
    	String s = "action=" + action;
    	
    	int i = 0;
    	// Index i advances only when an entry is kept; after a removal the next entry shifts into
    	// slot i, so nothing is skipped.
    	while(i < registry.receivers.size()) {
    		ReceiverEntry entry = (ReceiverEntry)registry.receivers.get(i);
    		if(entry.listenerRef.get() == null) {
    			registry.receivers.remove(i);
    			continue;
    		}
    		
    		if(entry.action.equals(action)) {
    			try{
    				String s1 = intent.getStringExtra("resource") + "listener: " + entry.listenerRef.get();
    				((MxActionReceiver)entry.listenerRef.get()).onReceiveAction(ctx, intent);
    			}
    			catch(NullPointerException e) {
    				registry.receivers.remove(i);
    				continue;
    			}
    		}
    		i++;
    	}
    }
    
}
