/*
 * State TXN_AUTH_REQUEST: executing it tells its listener that the authorization request data is
 * available. Asking it whether the flow can proceed marks a redo, resets the card reader modes,
 * restarts the card read and then answers true.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowAuthRequestListener;

public class AuthRequestTransactionState extends BaseTransactionFlowState {
    private TransactionFlowAuthRequestListener listener = null;

    public void setListener(TransactionFlowAuthRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.TXN_AUTH_REQUEST;
    }

    @Override
    public void execute() {
        startAuthRequest();
    }

    private void startAuthRequest() {
        // setListener must be called before execute, because the listener is null until then.
        listener.onAuthRequestDataAvailable();
    }

    @Override
    public boolean canProceed(DefaultTransactionFlow transactionFlow) {
        transactionFlow.markRedoRequested();
        transactionFlow.resetCardReaderModes();
        transactionFlow.redoCardRead();
        return true;
    }
}
