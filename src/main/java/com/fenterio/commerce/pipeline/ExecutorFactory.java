/*
 * Builds single-thread scheduled executors whose worker threads carry a caller-given name.
 */
package com.fenterio.commerce.pipeline;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public class ExecutorFactory {

    private ExecutorFactory() {}

    public static ScheduledExecutorService create(String threadName) {
        // With a pool size of 1, tasks on one executor run one at a time on one named thread.
        return Executors.newScheduledThreadPool(1, threadFactory(threadName));
    }

    private static ThreadFactory threadFactory(String threadName) {
        return new ThreadFactory() {
            // Delegates to the default factory for thread group, priority and non-daemon status,
            // and changes only the name, so every thread it creates shares that one name.
            private final ThreadFactory delegate = Executors.defaultThreadFactory();

            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = delegate.newThread(runnable);
                thread.setName(threadName);
                return thread;
            }
        };
    }
}
