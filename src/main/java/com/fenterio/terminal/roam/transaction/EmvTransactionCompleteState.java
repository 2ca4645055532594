/*
 * Ends an EMV transaction by stopping the card reader and waiting for the device. start must be
 * called first, because it stores the listener and creates the operation that sendStop uses. A
 * SimpleResponse reports completion. The first PleaseRemoveCard progress message on an EMV contact
 * read is forwarded once as a CARD_REMOVE_PROMPTED status. All other responses are only logged.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.terminal.roam.ProgressResponse;
import com.fenterio.terminal.roam.RuaCardReadSource;
import com.fenterio.terminal.roam.RuaResponse;
import com.fenterio.terminal.roam.RuaWrapperStatus;
import com.fenterio.terminal.roam.SimpleResponse;
import com.fenterio.terminal.roam.dto.RuaCardReaderTransactionStopRequest;
import com.fenterio.terminal.roam.operation.RuaOperation;
import com.fenterio.terminal.roam.transaction.listener.EmvTransactionCompleteListener;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;

/**
 * Represents a state whereby a flow is considered complete and full processing of the transaction has been done.
 */
public class EmvTransactionCompleteState extends FlowState {

    public EmvTransactionCompleteListener listener;
    /**
     * Limits the remove-card status to a single report per instance; repeated prompts from the
     * device fall through to logging.
     */
    public boolean removePromptShown;
    public RuaOperation operation = null;
    /**
     * Defaults to null, so the remove-card status is never reported unless this is set to
     * EMV_CONTACT.
     */
    public RuaCardReadSource cardReadSource = null;

    public EmvTransactionCompleteState() {
        removePromptShown = false;
    }

    public void start(EmvTransactionCompleteListener listener) {
        this.listener = listener;
        operation = new RuaOperation(getResponseHandler(), getConfiguration(), getConnectivityHelper());
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.EMV_TXN_COMPLETE;
    }

    public void sendStop() {
        RuaCardReaderTransactionStopRequest stopRequest = new RuaCardReaderTransactionStopRequest();
        operation.stopCardReaderTransaction(stopRequest);
    }

    /**
     * Handle response from the device which may indicate that stop was successful or contain a prompt to remove card.
     */
    @Override
    public void handleResponse(RuaResponse response) {
        // Any SimpleResponse is treated as the stop having finished.
        if (response instanceof SimpleResponse) {
            listener.onEmvTransactionCompleted();
        } else if (listener != null && !removePromptShown && response instanceof ProgressResponse
                && ((ProgressResponse) response).getProgressMessage() == ProgressMessage.PleaseRemoveCard
                && cardReadSource == RuaCardReadSource.EMV_CONTACT) {
            removePromptShown = true;
            listener.onStatusUpdate(RuaWrapperStatus.CARD_REMOVE_PROMPTED);
        } else {
            handleUnhandled(response);
        }
    }
}
