/*
 * Base for background jobs that report their lifecycle to an optional Handler as messages whose
 * what field is the task id. A runner calls notifyStarted before doInBackground and notifyFinished
 * afterwards. Subclasses store their outcome with setResult so it rides on the finish message, and
 * may call sendProgress in between.
 */
package com.mx.braretro;

import android.os.Handler;
import android.os.Message;

public abstract class MxAsyncTask {

    /**
     * -1 before start, 0 once started, 1 once finished.
     */
    private int state;

    protected boolean enabled;

    protected Handler handler;

    private Object result;

    private int taskId;

    private MxAsyncTask(int taskId) {
        state = -1;
        enabled = true;
        handler = null;
        result = null;
        this.taskId = 0;
        this.taskId = taskId;
    }

    public MxAsyncTask(Handler handler, int taskId) {
        state = -1;
        enabled = true;
        this.handler = null;
        result = null;
        this.taskId = 0;
        this.handler = handler;
        this.taskId = taskId;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final int getTaskId() {
        return taskId;
    }

    @Override
    public boolean equals(Object obj) {
        boolean flag = true;
        if (obj == null)
            flag = false;
        else if (obj instanceof MxAsyncTask)
            flag = ((MxAsyncTask) obj).taskId == taskId;
        else
            flag = false;
        return flag;
    }

    protected abstract void doInBackground();

    /**
     * The byte argument only selects this overload. The task gets no handler, so sendProgress
     * throws and start and finish send no messages.
     */
    public MxAsyncTask(int taskId, byte unused) {
        this(taskId);
    }

    final void notifyFinished() {
        state = 1;
        if (handler != null)
        {
            // arg1 1 marks finish and arg2 is 100. obj is the value last passed to setResult, or
            // null if none was set.
            android.os.Message message = handler.obtainMessage(taskId, 1, 100, result);
            message.sendToTarget();
        }
    }

    final void notifyStarted() {
        state = 0;
        if (handler != null)
            handler.obtainMessage(taskId, 0, 0).sendToTarget();
    }

    protected final void setResult(Object obj) {
        result = obj;
    }

    public final void sendProgress(int progress) {
        if (handler == null) {
            throw new IllegalStateException("this task not associate with ui");
        } else {
            // arg2 stays 0, so progress 0 gives the same arg1 and arg2 as the start message, and
            // progress 1 gives the same arg1 as the finish message.
            Message message = Message.obtain(handler, taskId);
            message.arg1 = progress;
            message.obj = null;
            message.sendToTarget();
            return;
        }
    }
}
