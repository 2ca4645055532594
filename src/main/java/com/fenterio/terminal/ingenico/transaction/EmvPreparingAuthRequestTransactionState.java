package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowPreparingEmvAuthRequestListener;

/**
 * State for the EMV step that prepares the authorization request. Call initialize before execute
 * so the listener is set.
 */
public class EmvPreparingAuthRequestTransactionState extends BaseTransactionFlowState {
    private TransactionFlowPreparingEmvAuthRequestListener emvAuthListener = null;

    public void initialize(CardDataProcessingStrategy cardDataProcessingStrategy, TransactionFlowPreparingEmvAuthRequestListener emvAuthListener) {
        this.emvAuthListener = emvAuthListener;
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.EMV_TXN_PREPARING_AUTH_REQUEST;
    }

    @Override
    public void execute() {
        startPreparing();
    }

    /**
     * The card reader prepares the authorization request once EMV processing has started, and keeps
     * its TLV data for the authorization request state to read.
     */
    private void startPreparing() {
        emvAuthListener.onStateFinished();
    }
}
