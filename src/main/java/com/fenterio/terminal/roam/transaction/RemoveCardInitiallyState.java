package com.fenterio.terminal.roam.transaction;

/**
 * Represents a state whereby a flow is considered waiting for the card to be removed before following further with
 * the transaction.
 */
public class RemoveCardInitiallyState extends RemoveCardState {

    /**
     * Behaves like RemoveCardState, but reports its own flow state value.
     */
    public RemoveCardInitiallyState(RemoveCardCallback callback) {
        super(callback);
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.EMV_TXN_REMOVE_CARD_INITIALLY;
    }
}
