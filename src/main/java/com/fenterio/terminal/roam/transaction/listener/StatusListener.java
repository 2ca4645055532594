package com.fenterio.terminal.roam.transaction.listener;

import com.fenterio.terminal.roam.RuaWrapperStatus;

/**
 * Base callbacks shared by every transaction listener in this package.
 */
public interface StatusListener {
    /**
     * Device is ready for the next transaction.
     */
    void proceed();

    /**
     * Status update from the SDK wrapper.
     * @param status status of the transaction in progress
     */
    void onStatusUpdate(RuaWrapperStatus status);
}
