package com.mx.braretro;

import android.content.Context;
import android.os.Handler;

/**
 * Creates an MxAsyncTask for a context, a reporting handler and a task id.
 */
public abstract interface MxTaskFactory {
    MxAsyncTask createTask(Context context, Handler handler, int taskId);
}
