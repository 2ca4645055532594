package com.fenterio.commerce;

/**
 * The reader's software or configuration is being updated. The reader counts as being updated (isBusy), and a second update reports inProgress.
 */
class CardReaderUpdatingState extends CardReaderState {

    @Override
    protected ECCError stateError() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUpdating);
    }

    @Override
    public void runStateStep(CardReader cardReader, StateMachineStateListener listener) {
        listener.inProgress();
    }

    @Override
    public void waitForReconnect(CardReader cardReader, CardReaderStateMachine.DisconnectedStateListener listener) {
        listener.disconnected();
    }

    @Override
    public void connect2(CardReader cardReader, StateMachineStateListener listener) {
        listener.inProgress();
    }

    @Override
    public void disconnect2(CardReader cardReader, StateMachineStateListener listener) {
        listener.inProgress();
    }

    @Override
    public void applyUpdate(CardReader cardReader, CardReaderStateMachine.UpdateListener listener, boolean forceSoftwareUpdate) {
        listener.inProgress();
    }

    @Override
    public void registerListener(CardReader cardReader, ECLCardReaderListener listener) {
        // No-op: the running operation reports to the listeners when it ends.
    }

    @Override
    public void reportListenerError(CardReader cardReader, ECLCardReaderListener listener, ECCError error) {
        listener.cardReaderUpdateError(cardReader, error);
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public boolean isConnected() {
        return false;
    }
}
