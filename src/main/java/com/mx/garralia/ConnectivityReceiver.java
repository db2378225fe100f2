/*
 * Process-wide singleton that listens for connectivity changes through MxBroadcastManager and
 * rebroadcasts each one through the kept context as an app action for no connectivity, mobile, or
 * Wi-Fi.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxBroadcastManager;

public final class ConnectivityReceiver implements MxActionReceiver {

    private static ConnectivityReceiver instance = null;

    private Context context = null;

    /**
     * Registration happens once, when the first getInstance call constructs the instance; that
     * call's context is kept and contexts passed later are ignored.
     */
    private ConnectivityReceiver(Context context) {
        this.context = context;
        MxBroadcastManager.getInstance().registerListener("android.net.conn.CONNECTIVITY_CHANGE", this);
    }

    public static synchronized ConnectivityReceiver getInstance(Context context) {
        ConnectivityReceiver connectivityReceiver;
        synchronized (ConnectivityReceiver.class) {
            if (instance == null) {
                instance = new ConnectivityReceiver(context);
            }
            connectivityReceiver = instance;
        }
        return connectivityReceiver;
    }

    @Override
    public final void onReceiveAction(Context context, Intent intent) {
        if (intent.getBooleanExtra("noConnectivity", false)) {
            sendAction("com.mx.garralia.CONN_NO_ACTIVITY");
            return;
        }
        // In ConnectivityManager type 0 is mobile and 1 is Wi-Fi; any other type sends nothing.
        int type = ((NetworkInfo) intent.getParcelableExtra("networkInfo")).getType();
        if (type == 0) {
            sendAction("com.mx.garralia.CONN_MOBILE_ACTIVITY");
        } else if (type == 1) {
            sendAction("com.mx.garralia.CONN_WIFI_ACTIVITY");
        }
    }

    private void sendAction(String str) {
        Intent intent = new Intent(str);
        this.context.sendBroadcast(intent);
    }
}
