package com.mx.melberio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each received intent to the dispatcher's listeners registered for its action, dropping
 * entries whose listener is gone.
 */
final class DispatchReceiver extends BroadcastReceiver
{
	private BroadcastDispatcher dispatcher;

	DispatchReceiver(BroadcastDispatcher dispatcher)
	{
		this.dispatcher = dispatcher;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// The index advances only past kept entries, so a removal does not skip the entry after
		// it.
		int i = 0;
		while (i < dispatcher.receivers.size())
		{
			ReceiverEntry entry = (ReceiverEntry) dispatcher.receivers.get(i);
			// Listeners are held weakly; an entry whose listener was collected is removed here.
			IntentListener listener = (IntentListener) entry.listenerRef.get();
			if (listener == null)
			{
				dispatcher.receivers.remove(i);
				continue;
			}
			if (entry.action.equals(action))
			{
				listener.onReceive(intent);
			}
			i++;
		}
	}
}
