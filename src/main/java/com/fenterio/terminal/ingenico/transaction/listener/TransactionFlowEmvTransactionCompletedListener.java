package com.fenterio.terminal.ingenico.transaction.listener;

/**
 * Callbacks of the EMV completed state.
 */
public interface TransactionFlowEmvTransactionCompletedListener extends TransactionFlowListener {

    void onEmvTransactionCompleted();
}
