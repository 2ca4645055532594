/*
 * Puts the flow into restarting card reading after the EMV authorization wait. When started, it
 * replaces the flow's current state with a RestartCardReadState whose listener advances the flow
 * to its next state, and then sends a card reader stop request to the device. Any response
 * delivered to this state is only logged.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.terminal.roam.RuaResponse;
import com.fenterio.terminal.roam.dto.RuaCardReaderTransactionStopRequest;
import com.fenterio.terminal.roam.operation.RuaOperation;
import com.fenterio.terminal.roam.transaction.listener.CardReadAdapter;

/**
 * Represents a state of waiting for the EMV authorization response. Starting this state stops the card reader
 * transaction and restarts card reading.
 */
public class AuthWaitingResponseState extends FlowState {

    public interface WaitingResponseListener {
        void onProceed();
    }

    public final WaitingResponseListener listener;

    public AuthWaitingResponseState(WaitingResponseListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void handleResponse(RuaResponse response) {
        handleUnhandled(response);
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.EMV_TXN_AUTH_WAITING_RESPONSE;
    }

    /**
     * Builds a fresh RuaOperation from the inherited handler, configuration and connectivity
     * fields, so those must be assigned first; it returns true whatever the outcome of the stop
     * call.
     */
    public final boolean sendStopRequest() {
        RuaOperation runner = new RuaOperation(responseHandler, configuration, connectivityHelper);
        RuaCardReaderTransactionStopRequest stopRequest = new RuaCardReaderTransactionStopRequest();

        runner.stopCardReaderTransaction(stopRequest);

        return true;
    }

    /**
     * Returns true to report that this state acted on start, where the FlowState default returns
     * false.
     */
    @Override
    public boolean start(final DefaultTransactionFlow flow) {
        //activate restart of card reader
        CardReadAdapter cardReadListener = new CardReadAdapter() {
            @Override
            public void proceed() {
                flow.gotoNextState();
            }
        };
        // The restart state is installed before the stop request goes out; RestartCardReadState
        // calls proceed on a SimpleResponse, which here moves the flow to its next state.
        flow.setTransactionState(new RestartCardReadState(cardReadListener));
        sendStopRequest();
        return true;
    }

    @Override
    public boolean isBlocking() {
        return true;
    }
}
