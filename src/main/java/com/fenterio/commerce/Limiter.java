/*
 * Serializes use of audio and Bluetooth through two static one-permit semaphores shared by every
 * Limiter instance. Volatile per-instance flags record which permits this instance holds, so
 * acquiring again from the same instance succeeds without taking a second permit. acquire either
 * gets all requested permits or returns those it newly took in that call. release, called with the
 * same flags, gives them back.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Limiter {

    private final static Semaphore audioSemaphore = new Semaphore(1);
    private final static Semaphore bluetoothSemaphore = new Semaphore(1);

    private volatile boolean audioAcquired;
    private volatile boolean bluetoothAcquired;

    private final static Logger logger = LoggerFactory.getLogger(Limiter.class);
    private final static CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, Limiter.class.getName());

    public boolean acquire(String acquiringTag, int timeoutSeconds, boolean audioRequested, boolean bluetoothRequested) {
        // The flags are copied before trying, so a failure rolls back only permits gained in this
        // call. The locals audioAcquired and bluetoothAcquired shadow the fields and hold this
        // call's results.
        boolean audioHeld = this.audioAcquired;
        boolean audioAcquired = audioRequested ? acquireAudio(acquiringTag, timeoutSeconds) : false;

        boolean bluetoothHeld = this.bluetoothAcquired;
        boolean bluetoothAcquired = false;
        if (bluetoothRequested) {
            bluetoothAcquired = acquireBluetooth(acquiringTag, timeoutSeconds);
            // Example: both are requested, audio is taken, and Bluetooth times out after
            // timeoutSeconds. Audio was not held before, so it is released and false is returned.
            if (!bluetoothAcquired && audioAcquired && !audioHeld) {
                releaseAudio();
            }
            // If audio was requested and failed, Bluetooth is still tried, and a newly taken
            // Bluetooth permit is given back here.
            if (bluetoothAcquired && audioRequested && !audioAcquired && !bluetoothHeld) {
                releaseBluetooth();
            }
        }
        if ((audioRequested && !audioAcquired) || (bluetoothRequested && !bluetoothAcquired)) {
            return false;
        }
        return true;
    }

    private boolean acquireAudio(String tag, int timeoutSeconds) {
        try {
            if (!audioAcquired) {
                commerceLogger.debug(tag + " tries to acquire audio from " + audioSemaphore + " with " + audioSemaphore.availablePermits());
                // Waits at most timeoutSeconds, and not at all for zero or less. An interrupt
                // restores the thread's interrupt flag and yields false.
                audioAcquired = audioSemaphore.tryAcquire(1, timeoutSeconds, TimeUnit.SECONDS);
            } else {
                commerceLogger.debug("audio already acquired");
            }

            return audioAcquired;
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }

        return false;
    }

    private boolean acquireBluetooth(String tag, int timeoutSeconds) {
        try {
            if (!bluetoothAcquired) {
                commerceLogger.debug(tag + " tries to acquire bluetooth from " + bluetoothSemaphore + " with " + bluetoothSemaphore.availablePermits());
                bluetoothAcquired = bluetoothSemaphore.tryAcquire(1, timeoutSeconds, TimeUnit.SECONDS);
            } else {
                commerceLogger.debug("bluetooth already acquired");
            }

            return bluetoothAcquired;
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    public void release(boolean useAudio, boolean useBluetooth) {
        if (useAudio) {
            releaseAudio();
        }

        if (useBluetooth) {
            releaseBluetooth();
        }

    }

    private void releaseAudio() {
        // Requiring both the flag and zero available permits means repeated release calls never
        // push the semaphore above one permit.
        if (audioAcquired && audioSemaphore.availablePermits() == 0) {
            audioAcquired = false;
            commerceLogger.debug("releasing audio");
            audioSemaphore.release();
        }
    }

    private void releaseBluetooth() {
        if (bluetoothAcquired && bluetoothSemaphore.availablePermits() == 0) {
            bluetoothAcquired = false;
            commerceLogger.debug("releasing bluetooth");
            bluetoothSemaphore.release();
        }
    }
}
