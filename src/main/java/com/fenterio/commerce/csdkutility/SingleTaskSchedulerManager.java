/*
 * Runs named one-shot tasks on a single daemon thread, each after a delay in whole seconds, then
 * tells the listener registered under the scheduler name that was current when the task was
 * scheduled. initializeScheduler must be called first, since scheduleTask returns false until a
 * name is set. Pending futures are kept by task name, so scheduling a name again cancels the
 * earlier task.
 */
package com.fenterio.commerce.csdkutility;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * One shared scheduler: a task is named, runs once after its delay in whole seconds and tells the
 * listener of the scheduler it was scheduled on. Scheduling a name again replaces the pending task.
 */
public enum SingleTaskSchedulerManager {
    INSTANCE;

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "SingleTaskScheduler");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, SchedulerListener> listeners = new ConcurrentHashMap<>();
    private final Map<String, ScheduledFuture<?>> tasks = new ConcurrentHashMap<>();
    private volatile String schedulerName;

    public boolean initializeScheduler(String name, SchedulerListener listener) {
        if (name == null || listener == null) {
            return false;
        }
        listeners.put(name, listener);
        schedulerName = name;
        return true;
    }

    public boolean scheduleTask(String taskName, int delaySeconds) {
        String name = schedulerName;
        if (name == null || taskName == null || delaySeconds < 0) {
            return false;
        }
        SchedulerListener listener = listeners.get(name);
        cancelTask(taskName);
        // The one-element array lets the task reach its own future, and holding its lock until
        // self[0] and the map entry are set keeps a zero-delay task from reading null.
        ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
        synchronized (self) {
            self[0] = executor.schedule(() -> {
                synchronized (self) {
                    // Two-argument remove drops the entry only while it still maps to this future,
                    // so a replacement scheduled meanwhile stays cancellable.
                    tasks.remove(taskName, self[0]);
                }
                listener.onTaskDue(name, taskName);
            }, delaySeconds, TimeUnit.SECONDS);
            tasks.put(taskName, self[0]);
        }
        return true;
    }

    public boolean cancelTask(String taskName) {
        ScheduledFuture<?> task = taskName == null ? null : tasks.remove(taskName);
        return task != null && task.cancel(false);
    }
}
