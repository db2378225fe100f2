/*
 * Callable that runs an MxAsyncTask's doInBackground and returns null; the result travels through
 * setResult instead.
 */
package com.mx.braretro;

import java.util.concurrent.Callable;

final class MxTaskCallable implements Callable {

    private TaskExecutor owner;

    private MxAsyncTask task;

    MxTaskCallable(TaskExecutor taskexecutor, MxAsyncTask mxasynctask) {
        owner = taskexecutor;
        task = mxasynctask;
    }

    @Override
    public final Object call() {
        task.doInBackground();
        return null;
    }
}
