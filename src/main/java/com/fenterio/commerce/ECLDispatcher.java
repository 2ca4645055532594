/*
 * Passes runnables, delays, cancellation and lifecycle calls to the one Handler given at
 * construction; only postRunnable adds a step of its own.
 */
package com.fenterio.commerce;

import nornelin.os.Handler;

/**
 * Wraps dispatch of runnables to a Handler.
 */
public class ECLDispatcher
{
    private Handler handler;

    public ECLDispatcher(Handler handler)
    {
        this.handler = handler;
    }

    public boolean postRunnable(Runnable r)
    {
        boolean queued = this.handler.post(r);
        // If post reports the runnable was not queued, one retry is made through postDelayed with
        // a 1 ms delay, and that retry's result is returned.
        if (!queued)
        {
            queued = this.handler.postDelayed(r, 1);
        }

        return queued;
    }

    public boolean postRunnableDelayed(Runnable r, int delayMilliseconds)
    {
        return handler.postDelayed(r, delayMilliseconds);
    }

    public void cancelRunnable(Runnable r)
    {
        handler.cancel(r);
    }

    public void cleanup()
    {
        this.handler.cleanup();
    }

    public void restart()
    {
        this.handler.restart();
    }
}
