package com.fenterio.terminal.roam.transaction;

import com.fenterio.terminal.roam.RuaCardReadSource;
import com.fenterio.terminal.roam.RuaResponse;
import com.fenterio.terminal.roam.SimpleResponse;
import com.fenterio.terminal.roam.dto.RuaCardData;
import com.fenterio.terminal.roam.transaction.listener.AuthorizationRequestListener;

public class AuthRequestTransactionState extends FlowState {
    public AuthorizationRequestListener listener = null;
    public RuaCardData cardData;

    /**
     * Volatile so the fast check in start sees the flag; setting it and waiting on it both go
     * through stopLock.
     */
    public volatile boolean stopReceived = false;
    public final Object stopLock = new Object();

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.TXN_AUTH_REQUEST;
    }

    @Override
    public void handleResponse(RuaResponse response) {
        // Any SimpleResponse counts as the stop acknowledgement and wakes the thread waiting to
        // restart the read.
        if (response instanceof SimpleResponse) {
            synchronized (stopLock) {
                logger.info("received emv stop response");
                stopReceived = true;
                stopLock.notify();
            }
        } else {
            handleUnhandled(response);
        }
    }

    @Override
    public boolean start(DefaultTransactionFlow defaultTransactionFlow) {
        // Only a contactless read still waiting for its stop response defers the restart; every
        // other case reinitialises the reader at once on the calling thread.
        if (stopReceived || cardData == null || cardData.getCardReadSource() != RuaCardReadSource.CONTACTLESS) {
            defaultTransactionFlow.initCardReader();
        } else {
            // The wait runs on its own thread so start returns immediately. The loop rechecks the
            // flag after spurious wakeups, and an interrupt abandons the restart without
            // reinitialising.
            new Thread(() -> {
                try {
                    synchronized (stopLock) {
                        while (!stopReceived) {
                            logger.info("restartCardRead: waiting to receive emv stop response");
                            stopLock.wait();
                        }
                        defaultTransactionFlow.initCardReader();
                    }
                } catch (InterruptedException ignore) {
                    // stop waiting
                }
            }).start();
        }
        // Always reports the state as started, including when the restart is deferred.
        return true;
    }
}
