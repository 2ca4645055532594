/*
 * Defines how the reader state machine answers each command while reader initialization runs.
 * Repeated connect or initialize calls report inProgress, and an update fails with the
 * not-initialized error. Of these overrides, only disconnect calls the reader implementation.
 */
package com.fenterio.commerce;

/**
 * Initialization of the connected reader is running. A second connect or initialization reports inProgress; a disconnect may interrupt it.
 */
class CardReaderInitializingState extends CardReaderState {

    @Override
    protected ECCError stateError() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderNotInitialized);
    }

    @Override
    public void runStateStep(CardReader cardReader, StateMachineStateListener listener) {
        listener.inProgress();
    }

    @Override
    public void waitForReconnect(CardReader cardReader, CardReaderStateMachine.DisconnectedStateListener listener) {
        // The reconnect listener is told disconnected at once, with no wait for the initialization
        // to end.
        listener.disconnected();
    }

    @Override
    public void initialize(CardReader cardReader, StateMachineStateListener listener) {
        listener.inProgress();
    }

    @Override
    public void disconnect(CardReader cardReader, StateMachineStateListener listener) {
        // started() is reported before the implementation disconnect, so the listener sees the
        // operation begin before the implementation reports any outcome through it.
        listener.started();
        cardReader.getImpl().disconnect(listener);
    }

    @Override
    public void applyUpdate(CardReader cardReader, CardReaderStateMachine.UpdateListener listener, boolean forceSoftwareUpdate) {
        // No update can start during initialization, and the listener gets no inProgress; it fails
        // at once with the stateError code.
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
        // The reader is reported as not connected for as long as this state holds.
        return false;
    }
}
