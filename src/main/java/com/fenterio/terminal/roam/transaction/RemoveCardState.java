package com.fenterio.terminal.roam.transaction;

/**
 * Represents a state whereby the card is to be removed; the callback is notified when the state is executed.
 */
public class RemoveCardState extends FlowState {

    public final RemoveCardCallback callback;

    public RemoveCardState(RemoveCardCallback callback) {
        this.callback = callback;
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.EMV_TXN_REMOVE_CARD;
    }

    /**
     * The callback is invoked at once; no device response is awaited. The callback must be
     * non-null.
     */
    public void execute() {
        callback.onComplete();
    }

    public interface RemoveCardCallback {
        void onComplete();
    }
}
