package com.mx.braretro;

import android.content.Context;
import android.os.Handler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs MxAsyncTasks on a shared thread pool. Each task runs inside an MxFutureTask, which keeps it
 * in runningTasks (keyed by task id) while it runs and sends its start and finish messages to the
 * task's handler.
 */
public final class TaskExecutor {

    /**
     * Created lazily under the class lock, so only one instance exists.
     */
    private static TaskExecutor instance;

    /**
     * Package-visible so MxFutureTask can add and remove entries.
     */
    final Map<Integer, MxFutureTask> runningTasks = new ConcurrentHashMap<Integer, MxFutureTask>();

    private final Map<Integer, Handler> handlers = new ConcurrentHashMap<Integer, Handler>();

    /**
     * At most 5 tasks run at once; the rest wait in the pool's queue.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(5, new MxThreadFactory(this));

    private Context context;

    private MxTaskFactory taskFactory;

    private TaskExecutor() {
    }

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public final void init(Context context, MxTaskFactory factory) {
        this.context = context;
        this.taskFactory = factory;
    }

    /**
     * A task whose id is already running is not started again, unless the task has turned that
     * check off (enabled false).
     */
    public final void execute(MxAsyncTask task) {
        if (task.isEnabled() && runningTasks.containsKey(task.getTaskId())) {
            return;
        }
        submit(task);
    }

    public final Future submit(MxAsyncTask task) {
        // A handler set on the task wins over the registered one. With neither, the handler stays
        // null.
        if (task.handler == null) {
            task.handler = handlers.get(task.getTaskId());
        }
        MxFutureTask future = new MxFutureTask(this, task);
        // submit skips the duplicate check that execute does.
        pool.execute(future);
        return future;
    }

    /**
     * Tasks with this id that are run without a handler of their own report to this handler.
     */
    public final void registerHandler(Handler handler, int taskId) {
        // One handler per task id; registering again replaces the earlier one. ConcurrentHashMap
        // rejects a null handler.
        handlers.put(taskId, handler);
    }
}
