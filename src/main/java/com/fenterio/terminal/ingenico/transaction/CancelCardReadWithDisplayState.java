package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowCardReadListener;

/**
 * Shows a predefined message when the transaction is cancelled on the card read screen.
 */
public class CancelCardReadWithDisplayState extends BaseTransactionFlowState {

    private IngenicoRbaWrapper wrapper;
    private DefaultTransactionFlow flow;
    @SuppressWarnings("unused")
    private TransactionFlowCardReadListener cardReadListener;
    private IngenicoShowPredefinedMessageRequest request;

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.CANCEL_TXN_ON_CARD_READ_SCREEN_WITH_DISPLAY;
    }

    /**
     * Call this before execute(). The card read listener is stored here, but this state never uses
     * it.
     */
    void init(IngenicoRbaWrapper wrapper, DefaultTransactionFlow flow, TransactionFlowCardReadListener listener, IngenicoShowPredefinedMessageRequest request) {
        this.wrapper = wrapper;
        this.flow = flow;
        this.cardReadListener = listener;
        this.request = request;
    }

    @Override
    public void execute() {
        // Each run builds a new operation and passes in the request and flow given to init().
        IngenicoOperation operation = new IngenicoOperation(wrapper);
        operation.showPredefinedMessage(request, flow, null);
    }
}
