/*
 * State NOT_STARTED: it allows a transaction to start, reports a receipt as pending, and executing
 * it does nothing.
 */
package com.fenterio.terminal.ingenico.transaction;

public class NotStartedTransactionState extends BaseTransactionFlowState {
    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.NOT_STARTED;
    }

    @Override
    public boolean isReceiptPending() {
        return true;
    }

    @Override
    public boolean canStartTransaction() {
        return true;
    }

    @Override
    public void execute() {
        // no-op
    }
}
