/*
 * Single-method callback that callers pass to BroadcastDispatcher.registerReceiver to receive an
 * Intent.
 */
package com.mx.melberio;

import android.content.Intent;

public interface IntentListener {
	
	void onReceive(Intent paramIntent);
}
