package com.fenterio.terminal.roam.transaction.listener;

/**
 * Provides a callback for events during a transaction cancellation.
 */
public interface CancelListener extends StatusListener { 
    /**
     * Sent when the transaction has been successfully cancelled.
     */
    void onTransactionCancelled();
}
