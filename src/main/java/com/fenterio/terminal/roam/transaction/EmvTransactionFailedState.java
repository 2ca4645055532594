/*
 * Handles a failed EMV transaction. init stores the listener, the error and the proceed flag, and
 * creates the operation that execute uses, so it must be called first. execute sends a card reader
 * stop request unless the error code is DeviceNotConnected or Timeout. It then makes exactly one
 * listener call: failure with the error, or proceed after failure.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.terminal.roam.RuaResponse;
import com.fenterio.terminal.roam.dto.RuaCardReaderTransactionStopRequest;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.operation.RuaOperation;
import com.fenterio.terminal.roam.transaction.listener.EmvTransactionFailedListener;

public class EmvTransactionFailedState extends FlowState {
    public EmvTransactionFailedListener listener;
    public RuaWrapperError error;
    public boolean proceedAfterFailure;

    public RuaOperation operation = null;

    /**
     * The operation is built from the inherited getters, so those fields must be set before init.
     */
    public void init(EmvTransactionFailedListener listener, RuaWrapperError error, boolean proceedAfterFailure) {
        this.listener = listener;
        this.error = error;
        this.proceedAfterFailure = proceedAfterFailure;
        operation = new RuaOperation(getResponseHandler(), getConfiguration(), getConnectivityHelper());
    }

    /**
     * Responses are not expected in this state and are only logged
     *
     * @param response response received from device
     */
    @Override
    public void handleResponse(RuaResponse response) {
        handleUnhandled(response);
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.EMV_TXN_FAILED;
    }

    public void execute() {
        // For example, a Timeout error skips the stop request, but the listener is still notified.
        if (error.getCode() != RuaWrapperError.Code.DeviceNotConnected && error.getCode() != RuaWrapperError.Code.Timeout) {
            // stop the card reader transaction unless the device is disconnected or timed out
            RuaCardReaderTransactionStopRequest stopRequest = new RuaCardReaderTransactionStopRequest();

            operation.stopCardReaderTransaction(stopRequest);
        }

        // The error is reported only when proceeding is not requested; otherwise the error object
        // is not passed to the listener.
        if (!proceedAfterFailure) {
            listener.onEmvTransactionFailed(error);
        } else {
            listener.onProceedAfterFailure();
        }
    }
}
