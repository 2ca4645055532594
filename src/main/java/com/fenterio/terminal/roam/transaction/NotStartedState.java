package com.fenterio.terminal.roam.transaction;

import com.fenterio.terminal.roam.RuaResponse;

/**
 * Represents the state before the flow is started.
 */
public class NotStartedState extends FlowState {

    /**
     * Dummy implementation since this state should not get any responses
     *
     * @param response unexpected response from device
     */
    @Override
    public void handleResponse(RuaResponse response) {
        handleUnhandled(response);
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.NOT_STARTED;
    }

    /**
     * Reports idle, unlike the FlowState default of false.
     */
    @Override
    public boolean isIdle() {
        return true;
    }
}
