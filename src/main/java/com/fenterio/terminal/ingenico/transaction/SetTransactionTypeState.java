package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSetTransactionTypeOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowSetTransactionTypeListener;

/**
 * Flow state that sends the transaction type to the terminal and forwards the operation's outcome
 * to the flow listener.
 */
public class SetTransactionTypeState extends BaseTransactionFlowState implements IngenicoSetTransactionTypeOperationListener {

    private IngenicoTransactionType transactionType = null;
    private TransactionFlowSetTransactionTypeListener listener = null;
    private IngenicoOperation operation = null;

    /**
     * Call this before execute(), which uses the operation created here.
     */
    public void start(IngenicoRbaWrapper rbaWrapper, TransactionFlowSetTransactionTypeListener setTransactionTypeListener) {
        listener = setTransactionTypeListener;
        operation = new IngenicoOperation(rbaWrapper);
        operation.setTransactionTypeListener(this);
    }

    /**
     * start() does not set the type. If this is never called, execute() sends a null transaction
     * type.
     */
    public void setTransactionType(IngenicoTransactionType transactionType) {
        this.transactionType = transactionType;
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.SET_TXN_TYPE;
    }

    @Override
    public void execute() {
        requestTransactionType();
    }

    private void requestTransactionType() {
        operation.setTransactionType(transactionType);
    }

    @Override
    public void onSetTransactionTypeFailure(IngenicoRbaWrapperError error) {
        listener.onSetTransactionTypeFailure(error);
    }

    @Override
    public void onSetTransactionTypeStarted() {
        // The flow listener gets success as soon as the operation reports it has started.
        listener.onSetTransactionTypeSuccess();
    }

}
