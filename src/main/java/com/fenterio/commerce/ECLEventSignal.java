package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A one-shot signal that lets one thread wait, up to a timeout, for a task on another thread to
 * complete.
 */
public class ECLEventSignal {
    private final CommerceLogger logger;
    private final String name;
    private final CountDownLatch latch = new CountDownLatch(1);

    public ECLEventSignal(CommerceLogger logger, String name) {
        this.logger = logger;
        this.name = name;
    }

    public void signalCompletion() {
        latch.countDown();
    }

    /**
     * @return true when the task completed, false on timeout or interruption
     */
    public boolean waitForTaskToComplete(long timeoutMs) {
        try {
            boolean completed = latch.await(timeoutMs, TimeUnit.MILLISECONDS);
            if (!completed) {
                logger.warn("{} timed out after {} ms", name, timeoutMs);
            }
            return completed;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logger.warn("{} interrupted while waiting", name);
            return false;
        }
    }
}
