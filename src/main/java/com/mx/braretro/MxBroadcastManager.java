/*
 * Process-wide registry that routes broadcasts to MxActionReceiver listeners through one shared
 * BroadcastReceiver. setContext must be called before any register, alarm, send or release call,
 * since each of them uses the stored Context. Registrations are kept as ReceiverEntry objects in
 * receivers, one per listener and action, and the shared receiver is registered with the Context
 * for each new action. unregisterListener only drops entries and leaves the Context registration
 * in place until release.
 */
package com.mx.braretro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Iterator;

public final class MxBroadcastManager {

    private static MxBroadcastManager instance = null;

    private Context context;

    private BroadcastReceiver receiver;

    /**
     * Holds ReceiverEntry objects; contains relies on ReceiverEntry equality to reject duplicates.
     */
    ArrayList receivers;

    public MxBroadcastManager() {
        receivers = new ArrayList();
        receiver = new ActionReceiver(this);
    }

    public static MxBroadcastManager getInstance() {
        if (instance == null)
            instance = new MxBroadcastManager();
        return instance;
    }

    public final void registerListener(String action, MxActionReceiver mxactionreceiver) {
        // When an equal entry already exists, the Context registration is skipped, so repeating
        // the same listener and action registers only once.
        if (addRegistration(new ReceiverEntry(this, mxactionreceiver, action))) {
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction(action);
            context.registerReceiver(receiver, intentfilter);
        }
    }

    public final void registerFilter(IntentFilter intentfilter,
            MxActionReceiver mxactionreceiver) {
        ReceiverEntry receiverentry;
        // Each action in the filter becomes an entry through addRegistration, and the whole filter
        // is then registered even if every entry was a duplicate.
        for (Iterator iterator = intentfilter.actionsIterator(); iterator
                .hasNext(); addRegistration(receiverentry)) {
            String action = (String) iterator.next();
            receiverentry = new ReceiverEntry(this, mxactionreceiver, action);
        }

        context.registerReceiver(receiver, intentfilter);
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return context;
    }

    public final void scheduleRepeatingAlarm(String action) {
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(action);
        context.registerReceiver(receiver, intentfilter);
        Intent intent = new Intent(action);
        PendingIntent pendingintent = PendingIntent.getBroadcast(context, 0,
                intent, 0);
        AlarmManager alarmmanager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // Type 2 is ELAPSED_REALTIME_WAKEUP, so the first trigger time and the interval are both
        // 0x36ee80 ms on the time-since-boot clock. The receiver is registered above so it is
        // listening when the alarm fires.
        alarmmanager.setRepeating(2, 0x36ee80L, 0x36ee80L, pendingintent);
    }

    public final void scheduleAlarm(Intent intent) {
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(intent.getAction());
        context.registerReceiver(receiver, intentfilter);
        PendingIntent pendingintent = PendingIntent.getBroadcast(context, 0,
                intent, 0);
        AlarmManager alarmmanager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // This uses the same clock type as the repeating alarm, so 5000 ms is a time since boot.
        // Request code 0 with flags 0 returns any existing matching PendingIntent.
        alarmmanager.set(2, 5000L, pendingintent);
    }

    public final void sendBroadcast(Intent intent) {
        context.sendBroadcast(intent);
    }

    public final void unregisterListener(MxActionReceiver mxactionreceiver) {
        // i advances only when nothing is removed, so the entry that slides into slot i is checked
        // next; every entry referring to this listener is dropped.
        for (int i = 0; i < receivers.size();) {
            ReceiverEntry receiverentry = (ReceiverEntry) receivers.get(i);
            if (receiverentry.listenerRef.get() == mxactionreceiver)
                receivers.remove(receiverentry);
            else
                i++;
        }

    }

    private boolean addRegistration(ReceiverEntry receiverentry) {
        boolean flag = false;
        if (!receivers.contains(receiverentry))
            flag = receivers.add(receiverentry);
        else
            (new StringBuilder())
                    .append("You add the duplicate data")
                    .append(receiverentry.action).toString();
        return flag;
    }

    public final void release() {
        receivers.clear();
        context.unregisterReceiver(receiver);
    }
}
