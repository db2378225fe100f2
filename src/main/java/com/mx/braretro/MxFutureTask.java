/*
 * FutureTask that runs an MxAsyncTask's doInBackground through MxTaskCallable and keeps itself in
 * the executor's runningTasks while it runs.
 */
package com.mx.braretro;

import java.util.concurrent.FutureTask;

final class MxFutureTask extends FutureTask {

    private TaskExecutor executor;

    MxAsyncTask task;

    public MxFutureTask(TaskExecutor taskexecutor, MxAsyncTask mxasynctask) {
        super(new MxTaskCallable(taskexecutor, mxasynctask));
        executor = taskexecutor;
        task = mxasynctask;
    }

    @Override
    protected final void done() {
        (new StringBuilder("task[")).append(task.getTaskId()).append("] done").toString();
        // done runs on normal completion, exception or cancellation, so a task cancelled before
        // running still sends the finish message and is removed.
        task.notifyFinished();
        executor.runningTasks.remove(Integer.valueOf(task.getTaskId()));
    }

    @Override
    public final void run() {
        (new StringBuilder("task[")).append(task.getTaskId()).append("] going to start ...").toString();
        // The entry is added before notifyStarted and before the actual work begins.
        executor.runningTasks.put(task.getTaskId(), this);
        task.notifyStarted();
        super.run();
    }
}
