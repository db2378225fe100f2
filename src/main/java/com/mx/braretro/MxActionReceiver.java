/*
 * Callback that receives a broadcast Intent along with the Context delivering it.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.Intent;

public abstract interface MxActionReceiver {

    void onReceiveAction(Context context, Intent intent);
}
