/*
 * Background task that counts down from 100 and sleeps one second per step, running about 100
 * seconds; an interrupt ends it with an IllegalStateException.
 */
package com.mx.garralia.task;

import android.os.Handler;

import com.mx.braretro.MxAsyncTask;

final class SampleTask extends MxAsyncTask {
    private TaskFactory owner;

    SampleTask(TaskFactory taskfactory, Handler handler, int jobId) {
        super(handler, jobId);
        owner = taskfactory;
    }

    @Override
    protected final void doInBackground() {
        for (int i = 100; i > 0; i--) {
            String msg = "sample task is running; count:" + i;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                throw new IllegalStateException(e);
            }
        }
    }
}
