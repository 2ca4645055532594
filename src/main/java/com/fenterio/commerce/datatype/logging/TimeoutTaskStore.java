/*
 * Runs named one-shot delayed actions. schedule() ties a Runnable and a delay to a string id,
 * replacing and restarting any pending action under that id; stopTask() cancels it, and
 * isTaskComplete() reports whether it has finished or been cancelled. Each id keeps one
 * TimeoutTask whose single-thread executor is reused for later schedules. Every public method
 * locks the store, so calls never overlap.
 */
package com.fenterio.commerce.datatype.logging;

import com.fenterio.commerce.datatype.ECLStringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class TimeoutTaskStore {
    public static final TimeoutTaskStore INSTANCE = new TimeoutTaskStore();

    private final Map<String, TimeoutTask> tasks;

    private TimeoutTaskStore() {
        tasks = new ConcurrentHashMap<String, TimeoutTask>();
    }

    /**
     * Cancels every task, shuts down its executor and forgets all ids, so a later schedule()
     * builds new tasks.
     */
    public synchronized void cleanup() {
        for (Map.Entry<String, TimeoutTask> entry : tasks.entrySet()) {
            entry.getValue().cancel();
            entry.getValue().executor.shutdownNow();
        }
        tasks.clear();
    }

    public synchronized boolean schedule(String id, Runnable action, int delayInMilliseconds) {
        // Returns false for a null or empty id or a null action. A known id is cancelled if still
        // pending, then rerun with the new action and delay on its existing executor.
        if (ECLStringUtil.isNullOrEmpty(id, true) || action == null) {
            return false;
        }
        TimeoutTask timeoutTask = tasks.get(id);
        if (timeoutTask != null) {
            if (!timeoutTask.isDone()) {
                timeoutTask.cancel();
            }
            timeoutTask.reschedule(action, delayInMilliseconds);
        } else {
            timeoutTask = new TimeoutTask(action, delayInMilliseconds);
            tasks.put(id, timeoutTask);
        }
        timeoutTask.start();
        return true;
    }

    public synchronized boolean stopTask(String id) {
        if (ECLStringUtil.isNullOrEmpty(id, true)) {
            return false;
        }
        TimeoutTask timeoutTask = tasks.get(id);
        if (timeoutTask == null) {
            return false;
        }
        timeoutTask.cancel();
        // A cancelled future counts as done, so this returns true for any known id.
        return timeoutTask.isDone();
    }

    public synchronized boolean isTaskComplete(String id) {
        if (ECLStringUtil.isNullOrEmpty(id, true)) {
            return true;
        }
        TimeoutTask timeoutTask = tasks.get(id);
        return (timeoutTask == null || timeoutTask.isDone());
    }

    /**
     * future is set only by start(). schedule() calls start() right after creating or reusing a
     * task, so every task in the map has one.
     */
    private static class TimeoutTask {
        private ScheduledFuture<?> future;
        private final ScheduledExecutorService executor;
        private Runnable action;
        private int delayInMilliseconds;

        TimeoutTask(Runnable action, int delayInMilliseconds) {
            this.executor = Executors.newScheduledThreadPool(1);
            this.action = action;
            this.delayInMilliseconds = delayInMilliseconds;
        }

        void cancel() {
            // Passing true interrupts the action if it is already running.
            future.cancel(true);
        }

        void start() {
            future = executor.schedule(action, delayInMilliseconds, TimeUnit.MILLISECONDS);
        }

        void reschedule(Runnable action, int delayInMilliseconds) {
            this.action = action;
            this.delayInMilliseconds = delayInMilliseconds;
        }

        boolean isDone() {
            return future.isDone();
        }
    }
}
