/*
 * Pairs an action with a weakly held listener, letting entries lapse once the listener is
 * collected.
 */
package com.mx.braretro;

import java.lang.ref.WeakReference;

final class ReceiverEntry {
	
	private MxBroadcastManager owner;
	WeakReference listenerRef;
	String action;
	
	public ReceiverEntry(MxBroadcastManager owner, MxActionReceiver listener, String action) {
		this.owner = owner;
		listenerRef = new WeakReference(listener);
		this.action = action;
	}
	
	@Override
	public final boolean equals(Object object) {
		if(object == null) {
			return false;
		}
		if(object instanceof ReceiverEntry) {
			ReceiverEntry other = (ReceiverEntry)object;
			// Listeners compare by identity; two entries whose references are both cleared count
			// as equal if their actions match.
			if(action.equals(other.action) && listenerRef.get() == other.listenerRef.get()) {
				return true;
			}
		}
		return false;
	}
	
}
