/*
 * Sends an externally made EMV application selection back to the card reader. The caller runs
 * start, which builds the device operation and registers this state as its listener, then
 * setResponse, and then execute. The operation's started callback is reported to the flow as
 * success, and its failure callback is passed on unchanged.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvExtApplicationSelectionResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoEmvExtApplicationSelectionResponseOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvExtApplicationSelectionResponseListener;

public class EmvExtApplicationSelectionResponseState extends BaseTransactionFlowState implements IngenicoEmvExtApplicationSelectionResponseOperationListener {

    private TransactionFlowEmvExtApplicationSelectionResponseListener listener = null;
    private IngenicoOperation operation = null;
    /**
     * Set by setResponse and sent as it stands by execute. Nothing here checks it, so a null value
     * reaches the operation when setResponse was not called.
     */
    private IngenicoEmvExtApplicationSelectionResponse response = null;

    public void start(IngenicoRbaWrapper rbaWrapper, TransactionFlowEmvExtApplicationSelectionResponseListener _listener) {
        listener = _listener;
        operation = new IngenicoOperation(rbaWrapper);
        operation.setEmvExtApplicationSelectionListener(this);
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.EMV_TXN_EXT_APPLICATION_SELECTION_RESPONSE;
    }

    @Override
    public void execute() {
        sendResponse();
    }

    /**
     * Must be called before execute, because sendResponse reads this field at that moment.
     */
    public void setResponse(IngenicoEmvExtApplicationSelectionResponse _response) {
        response = _response;
    }

    private void sendResponse() {
        operation.startEmvExtApplicationSelectionResponse(response);
    }

    @Override
    public void onEmvExtApplicationSelectionResponseFailure(IngenicoRbaWrapperError wrapperError) {
        listener.onEmvExtApplicationSelectionResponseFailure(wrapperError);
    }

    @Override
    public void onEmvExtApplicationSelectionResponseStarted() {
        // Success is reported as soon as the device operation says it has started; no later
        // completion is awaited in this state.
        listener.onEmvExtApplicationSelectionResponseSuccess();
    }

}
