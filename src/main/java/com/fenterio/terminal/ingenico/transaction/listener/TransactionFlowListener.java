package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;

/**
 * Base of the transaction flow's listeners: status updates while a state runs, and the end of the
 * state. A listener overrides what it uses.
 */
public interface TransactionFlowListener {

    default void onStatusUpdate(IngenicoRbaWrapperStatus status) {
    }

    default void onStateFinished() {
    }
}
