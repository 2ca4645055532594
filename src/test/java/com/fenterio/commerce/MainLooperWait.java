package com.fenterio.commerce;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The tests' wait for the SDK, which answers on the main looper while its servers and readers work on other threads. */
public final class MainLooperWait {
    /** Long enough for the longest job on a loaded machine. */
    private static final long TIMEOUT_MILLIS = 60_000;

    private MainLooperWait() {
    }

    /** Turns the main looper, moving its clock on by stepMillis a turn, until done holds; else fails, showing why as it is then. */
    public static void runUntil(long stepMillis, Object why, BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(String.valueOf(why), done.getAsBoolean());
    }
}
