package com.fenterio.commerce;

/**
 * The reader is being disconnected. Until the reader reports the disconnect, a second disconnect reports inProgress, while initialization may start again on the still connected reader.
 */
class CardReaderDisconnectingState extends CardReaderState {

    @Override
    protected ECCError stateError() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderDisconnecting);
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
    public void initialize(CardReader cardReader, StateMachineStateListener listener) {
        listener.started();
        cardReader.getImpl().initialize(listener);
    }

    @Override
    public void disconnect(CardReader cardReader, StateMachineStateListener listener) {
        listener.inProgress();
    }

    @Override
    public void applyUpdate(CardReader cardReader, CardReaderStateMachine.UpdateListener listener, boolean forceSoftwareUpdate) {
        listener.failed(stateError());
    }

    @Override
    public void registerListener(CardReader cardReader, ECLCardReaderListener listener) {
        // No-op: the running operation reports to the listeners when it ends.
    }

    @Override
    public void reportListenerError(CardReader cardReader, ECLCardReaderListener listener, ECCError error) {
        listener.cardReaderConnectionOrInitializationError(cardReader, error);
    }

    @Override
    public boolean isConnected() {
        return false;
    }
}
