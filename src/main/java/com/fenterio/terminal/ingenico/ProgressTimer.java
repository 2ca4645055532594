/*
 * Moves reported progress forward in 5-point ticks between a step's start and finish while the
 * step runs, on its own single-thread scheduler. The constructor splits the range into ticks and
 * starts only if more than one fits. Each tick reports through the owner, and the timer stops
 * itself one tick short of finish or when stop is called.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.ECLCardReaderUpdateOperation;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class ProgressTimer {
    private final Object lock = new Object();
    private final UpdateProgressReporter owner;
    private final ECLCardReaderUpdateOperation operation;
    private final int startValue;
    private final int tickTotal;
    private int tickDelayMillis;
    private ScheduledFuture<?> future;
    private ScheduledExecutorService executor;
    int tickCount;

    ProgressTimer(UpdateProgressReporter owner, ECLCardReaderUpdateOperation operation, int startValue, int finish, int weight) {
        this.owner = owner;
        this.operation = operation;
        this.startValue = startValue;
        // For example, start 20, finish 40 and weight 2000 give tickTotal 4 and a tick every 500
        // ms, reporting 25, 30 and 35 before the timer stops. A range under 10 gives at most 1
        // tick, so no timer starts.
        tickTotal = (finish - startValue) / 5;
        if (tickTotal > 1) {
            tickDelayMillis = weight / tickTotal;
            start();
        }
    }

    private void start() {
        tickCount = 1;
        executor = Executors.newSingleThreadScheduledExecutor();
        Runnable exec = () -> {
            synchronized (lock) {
                if (future != null && !future.isDone()) {
                    owner.reportProgress(startValue + tickCount * 5, operation);
                }
            }
            tickCount++;
            if (tickCount == tickTotal) {
                stop();
            }
        };
        future = executor.scheduleWithFixedDelay(exec, tickDelayMillis, tickDelayMillis, TimeUnit.MILLISECONDS);
    }

    void stop() {
        synchronized (lock) {
            if (future != null && !future.isDone()) {
                future.cancel(false);
                future = null;
            }
            if (executor != null) {
                executor.shutdown();
            }
        }
    }
}
