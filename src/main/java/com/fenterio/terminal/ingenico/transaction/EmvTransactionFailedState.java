/*
 * Ends a failed EMV transaction. init supplies the wrapper, the flow, the listener, the error and
 * two flags, and it must run before execute. handleFailure, if needed, prompts for and waits on
 * card removal while putting the reader back in ready-to-start mode. It then tells the listener of
 * the failure, with or without an error value.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvTransactionFailedListener;

public class EmvTransactionFailedState extends BaseTransactionFlowState {

    private TransactionFlowEmvTransactionFailedListener listener;
    private IngenicoRbaWrapperError error;
    /**
     * When true, the listener gets the failure callback that takes no error, and the error value
     * is not sent.
     */
    private boolean simpleFailure;

    private IngenicoRbaWrapper rbaWrapper;
    private DefaultTransactionFlow flow;

    private boolean resetRequested;

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.EMV_TXN_FAILED;
    }

    @Override
    public void execute() {

        handleFailure();

    }

    private void handleFailure() {

        // The reader is reset when a card is still in and the error is not CardMustBeRemoved, or
        // whenever a reset was requested. For example, CardMustBeRemoved with no reset requested
        // skips this block and only notifies.
        if(((error != IngenicoRbaWrapperError.CardReadError.CardMustBeRemoved) && flow.isCardInserted()) || resetRequested) {
            commerceLogger.debug("EmvTransactionFailedTransactionState: put terminal in ready to start");
            if(error != IngenicoRbaWrapperError.CardReadError.CardMustBeRemoved && flow.isCardInserted())
                flow.sendStatusUpdate(IngenicoRbaWrapperStatus.CARD_REMOVE_PROMPTED);

            // The resetRequested flag is passed on, so the same call covers both the plain
            // ready-to-start case and the requested reset.
            new IngenicoOperation(rbaWrapper).putCardReaderInReadyToStartMode(resetRequested);
            if(error != IngenicoRbaWrapperError.CardReadError.CardMustBeRemoved && flow.isCardInserted()) {
                // Polls every 50 ms until the card is out; an interrupted sleep does not end the
                // wait. After removal the prompt-sent flag is cleared and CARD_REMOVED is sent, so
                // a later prompt can notify again.
                do {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ie) {
                        // keep polling until the card is removed
                    }
                } while(flow.isCardInserted());
                flow.setCardRemovedPromptNotificationSent(false);
                flow.sendStatusUpdate(IngenicoRbaWrapperStatus.CARD_REMOVED);
            }
        }

        commerceLogger.debug("EmvTransactionFailedTransactionState: the pinpad will be reset at the end of the flow");

        if (!simpleFailure) {
            // A device hard reset is reported to the listener as CancelledOnDevice, so listeners
            // do not see that error code. A null error is passed through as null.
            if(error != null && error.getCode() == IngenicoRbaWrapperError.Code.DeviceHardReset) {
                error = IngenicoRbaWrapperError.CardReadError.CancelledOnDevice;
            }
            commerceLogger.debug("EmvTransactionFailedTransactionState: send emv transaction failure notification {}", error);
            listener.onEmvTransactionFailed(error);
        }
        else
            listener.onEmvTransactionFailed();
    }

    /**
     * All six values are only stored here; nothing happens until execute.
     */
    public void init(IngenicoRbaWrapper _rbaWrapper, DefaultTransactionFlow _flow, TransactionFlowEmvTransactionFailedListener _listener, IngenicoRbaWrapperError _error, boolean _simpleFailure, boolean _reset) {
        rbaWrapper = _rbaWrapper;
        listener = _listener;
        error = _error;
        simpleFailure = _simpleFailure;
        flow = _flow;
        resetRequested = _reset;
    }

}
