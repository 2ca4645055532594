/*
 * Runs Limiter.acquire on a background thread and reports the outcome through a Listener, allowing
 * one pending acquire at a time; release and abandon hand the same exclusive and shared flags back
 * to the Limiter.
 */
package com.fenterio.commerce;

class AsynchronousLimiter {
    private final boolean exclusive;
    private final boolean shared;
    private final Limiter limiter;
    private volatile Thread thread;

    public AsynchronousLimiter(boolean exclusive, boolean shared) {
        this.exclusive = exclusive;
        this.shared = shared;

        limiter = new Limiter();
    }

    public synchronized void acquire(String name, Listener listener, int millis) {
        // A second acquire made while one is pending is refused at once, on the caller's thread.
        if (thread == null) {
            thread = new Thread(() -> {
                boolean acquired = limiter.acquire(name, millis, exclusive, shared);
                // Cleared before the listener is called, so the listener may start a new acquire;
                // listener callbacks run on this worker thread.
                thread = null;

                if (acquired) {
                    listener.acquired();
                } else {
                    listener.notAcquired();
                }
            });

            thread.start();
        } else {
            listener.notAcquired();
        }
    }

    public synchronized void release() {
        limiter.release(exclusive, shared);
    }

    public synchronized void abandon() {
        // Interrupts a pending acquire, then releases whether or not the acquire had succeeded.
        if (thread != null) {
            thread.interrupt();
        }

        limiter.release(exclusive, shared);
    }

    public interface Listener {
        void acquired();
        void notAcquired();
    }
}
