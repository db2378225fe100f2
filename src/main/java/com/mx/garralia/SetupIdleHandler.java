/*
 * Runs deferred startup work once the main thread's queue goes idle, then unregisters itself by
 * returning false.
 */
package com.mx.garralia;

import android.os.MessageQueue;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.task.FeedbackNotifier;
import com.mx.garralia.task.StatisticsReporter;
import com.mx.garralia.task.TaskFactory;
import com.mx.braretro.TaskExecutor;

final class SetupIdleHandler implements MessageQueue.IdleHandler {
    private MxBrowserActivity activity;

    SetupIdleHandler(MxBrowserActivity activity) {
        this.activity = activity;
    }

    public final boolean queueIdle() {
        // Starts the feedback notifier task and registers the activity's notify handler with the
        // executor.
        TaskExecutor.getInstance().execute(new FeedbackNotifier(activity));
        TaskExecutor.getInstance().registerHandler(activity.getNotifyHandler(), 8388628);
        // The online ping goes at most once a day.
        if (StatisticsReporter.shouldSendToday()) {
            TaskExecutor.getInstance().execute(new TaskFactory().createTask(activity, null, 8388611));
        }
        // When openLinkTypeFlag is set, a "browser_open_link_type" still at "default" is changed
        // to "current"; any other stored value is kept.
        if (BrowserPreferences.getInstance().openLinkTypeFlag) {
            if (BrowserPreferences.getInstance().getString("browser_open_link_type", "default")
                    .equals("default")) {
                BrowserPreferences.getInstance().putString("browser_open_link_type", "current");
            }
        }
        return false;
    }
}
