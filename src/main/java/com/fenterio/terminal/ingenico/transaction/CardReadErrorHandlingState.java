/*
 * Reuses the whole card read behavior of CardReadTransactionState and changes only the states that
 * follow it. An error leads to a TxnFailWithDisplayState. A device cancel or a refused contactless
 * read leads to a CancelCardReadWithDisplayState. Each new state is initialized with the same
 * wrapper and flow.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowCardReadListener;

/**
 * Error handling state that inherits the same behavior of the
 * {@link CardReadTransactionState} for handling card read failures.
 *
 */
public class CardReadErrorHandlingState extends CardReadTransactionState {

    @Override
    public BaseTransactionFlowState getErrorState(IngenicoRbaWrapperError error, boolean isRecoverable) {
        TxnFailWithDisplayState txnFailWithDisplayState = new TxnFailWithDisplayState(error);
        txnFailWithDisplayState.init(rbaWrapper, transactionFlow, isRecoverable);
        return txnFailWithDisplayState;
    }

    /**
     * Always returns a non-null state, so onCardReadFailure in the parent moves the flow to it and
     * executes it instead of calling reportFailure.
     */
    @Override
    public BaseTransactionFlowState getCardReadState(TransactionFlowCardReadListener cardReadListener, IngenicoShowPredefinedMessageRequest request) {

        CancelCardReadWithDisplayState cancelCardReadState = new CancelCardReadWithDisplayState();
        cancelCardReadState.init(rbaWrapper, transactionFlow, cardReadListener, request);
        return cancelCardReadState;
    }
}
