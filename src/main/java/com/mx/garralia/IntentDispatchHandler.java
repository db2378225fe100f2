/*
 * Handler on the supplied Looper that broadcasts its stored Intent through MxBroadcastManager when
 * a message with what equal to 100 arrives; other messages are ignored.
 */
package com.mx.garralia;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mx.braretro.MxBroadcastManager;

final class IntentDispatchHandler extends Handler {
	private Intent intent;
	private UpdateXmlHandler owner;

	IntentDispatchHandler(UpdateXmlHandler handler, Looper looper, Intent intent) {
		super(looper);
		this.owner = handler;
		this.intent = intent;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 100 :
				MxBroadcastManager.getInstance().sendBroadcast(intent);
				break;
		}
	}
}
