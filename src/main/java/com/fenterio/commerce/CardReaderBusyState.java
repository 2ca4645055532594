package com.fenterio.commerce;

/**
 * Base of the states in which the reader runs one device operation (reboot, reset, update, key
 * load) or a transaction: connecting, disconnecting and the state step report inProgress, updates
 * are refused with the state's error, and registered listeners hear from the operation when it
 * ends. The transaction states (CardReaderTransactionInProgressState) step and connect as already
 * there.
 */
abstract class CardReaderBusyState extends CardReaderState {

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
        listener.inProgress();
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
    public boolean isConnected() {
        return true;
    }
}
