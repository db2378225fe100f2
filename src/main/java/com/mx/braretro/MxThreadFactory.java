/*
 * Thread factory that names its threads MxAsyncTask #1, #2 and so on.
 */
package com.mx.braretro;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class MxThreadFactory implements ThreadFactory {

    private TaskExecutor owner;

    private final AtomicInteger threadCount;

    MxThreadFactory(TaskExecutor taskexecutor) {
        owner = taskexecutor;
        // The atomic counter starts at 1 and gives each thread a distinct number, even when
        // threads are created concurrently.
        threadCount = new AtomicInteger(1);
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, (new StringBuilder("MxAsyncTask #")).append(threadCount.getAndIncrement()).toString());
    }
}
