package nornelin.os;

/**
 * Queue that runs work on a thread of the platform (the SDK's dispatcher posts through it).
 */
public interface Handler {
    /**
     * @return true if the runnable was queued
     */
    boolean post(Runnable r);

    /**
     * @return true if the runnable was queued to run after the delay
     */
    boolean postDelayed(Runnable r, long delayMilliseconds);

    /**
     * Remove a pending runnable.
     */
    void cancel(Runnable r);

    /**
     * Drop all pending work and refuse new work until restart.
     */
    void cleanup();

    /**
     * Accept work again after cleanup.
     */
    void restart();
}
