package nornelin.android.os;

import android.os.Looper;

import nornelin.os.Handler;

/**
 * Android implementation of Handler, over an android.os.Handler.
 */
public class AndroidHandler implements Handler {
    private final android.os.Handler handler;
    /**
     * Set by cleanup, cleared by restart; while set, post and postDelayed refuse work.
     */
    private volatile boolean stopped;

    /**
     * Constructor: runs work on the main thread.
     */
    public AndroidHandler() {
        this(new android.os.Handler(Looper.getMainLooper()));
    }

    /**
     * Constructor
     * @param handler Android handler to post to
     */
    public AndroidHandler(android.os.Handler handler) {
        this.handler = handler;
    }

    @Override
    public boolean post(Runnable r) {
        return !stopped && handler.post(r);
    }

    @Override
    public boolean postDelayed(Runnable r, long delayMilliseconds) {
        return !stopped && handler.postDelayed(r, delayMilliseconds);
    }

    @Override
    public void cancel(Runnable r) {
        handler.removeCallbacks(r);
    }

    @Override
    public void cleanup() {
        stopped = true;
        // only what was posted through this handler is removed
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void restart() {
        stopped = false;
    }
}
