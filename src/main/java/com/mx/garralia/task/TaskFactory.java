/*
 * Maps task ids to task objects: 8388611 makes a StatisticsReporter, 8388609 a SampleTask and
 * 8388628 a ClearCacheTask, each given the handler and the id. Any other id returns null, so
 * callers must check the result.
 */
package com.mx.garralia.task;

import android.content.Context;
import android.os.Handler;

import com.mx.braretro.MxAsyncTask;
import com.mx.braretro.MxTaskFactory;

public final class TaskFactory implements MxTaskFactory {
    @Override
    public final MxAsyncTask createTask(Context context, Handler handler, int sampleTask) {
        MxAsyncTask task = null;
        switch (sampleTask) {
            case 8388611:
                task = new StatisticsReporter(context, handler, sampleTask);
                break;

            case 8388609:
                task = new SampleTask(this, handler, sampleTask);
                break;

            case 8388628:                                             // clear cache
                task = new ClearCacheTask(this, handler, sampleTask, context);
                break;

            default:
                break;
        }
        return task;
    }
}
