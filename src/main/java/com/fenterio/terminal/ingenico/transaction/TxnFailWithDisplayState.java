package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;

/**
 * State To display user transaction failure information
 */
class TxnFailWithDisplayState extends BaseTransactionFlowState {

    private IngenicoRbaWrapper wrapper;
    private DefaultTransactionFlow flow;
    @SuppressWarnings("unused")
    private boolean retryAllowed;
    private final IngenicoRbaWrapperError error;

    /**
     * The error picks the message. Only CardDeclined shows TXN_DECLINED; any other value,
     * including null, shows TXN_CANCELLED.
     */
    TxnFailWithDisplayState(IngenicoRbaWrapperError error) {
        this.error = error;
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.TXN_FAIL_WITH_DISPLAY;
    }

    void init(IngenicoRbaWrapper wrapper, DefaultTransactionFlow flow, boolean retryAllowed) {
        this.wrapper = wrapper;
        this.flow = flow;
        this.retryAllowed = retryAllowed;
    }

    @Override
    public void execute() {
        if (flow.isCardInserted()) {
            commerceLogger.debug("TransactionFailWithDisplayTransactionState: card is inserted");

            IngenicoOperation operation = new IngenicoOperation(wrapper);
            // The soft reset is sent before the wait, while the card is still inserted.
            operation.putCardReaderInReadyToStartMode(false);

            // wait until the card is removed
            do {
                // Polls every 50 ms with no timeout, blocking the calling thread until the card is
                // gone. An interrupt does not end the wait.
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    // do nothing
                }
            } while (flow.isCardInserted());
            commerceLogger.debug("TransactionFailWithDisplayTransactionState: card is removed");
            // The flag is cleared before CARD_REMOVED is sent to the flow.
            flow.setCardRemovedPromptNotificationSent(false);
            flow.sendStatusUpdate(IngenicoRbaWrapperStatus.CARD_REMOVED);
        }
        // This display runs whether or not a card was inserted.
        IngenicoOperation operation = new IngenicoOperation(wrapper);
        operation.showPredefinedMessage(new IngenicoShowPredefinedMessageRequest(error == IngenicoRbaWrapperError.CardReadError.CardDeclined ?
            IngenicoPredefinedMessageType.TXN_DECLINED :
            IngenicoPredefinedMessageType.TXN_CANCELLED, 2), flow, null);
    }
}
