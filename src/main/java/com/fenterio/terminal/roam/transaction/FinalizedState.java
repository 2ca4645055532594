package com.fenterio.terminal.roam.transaction;

/**
 * Represents a state whereby an FSM is in a final state
 */
public class FinalizedState extends FlowState {

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.FINALIZED;
    }

    /**
     * Marks the flow as inactive; every other state keeps the default of true.
     */
    @Override
    public boolean isActive() {
        return false;
    }
}
