/*
 * Reports a completed EMV transaction: execute calls the listener's completion callback.
 * setListener must be called before execute, because notifyCompleted uses the listener directly.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvTransactionCompletedListener;

public class EmvTransactionCompletedState extends BaseTransactionFlowState {

    private TransactionFlowEmvTransactionCompletedListener listener;

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.EMV_TXN_COMPLETE;
    }

    @Override
    public void execute() {
        notifyCompleted();
    }

    private void notifyCompleted() {
        listener.onEmvTransactionCompleted();
    }

    public void setListener(TransactionFlowEmvTransactionCompletedListener listener) {
        this.listener = listener;
    }

}
