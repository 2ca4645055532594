package com.fenterio.commerce;

/**
 * The reader is rebooting; a second reboot reports inProgress.
 */
class CardReaderRebootingState extends CardReaderState {

    @Override
    protected ECCError stateError() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderOperationInProgress);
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
        listener.failed(stateError());
    }

    @Override
    public void registerListener(CardReader cardReader, ECLCardReaderListener listener) {
        // No-op: the running operation reports to the listeners when it ends.
    }

    @Override
    public void reportListenerError(CardReader cardReader, ECLCardReaderListener listener, ECCError error) {
        listener.cardReaderRebootError(cardReader, error);
    }

    @Override
    public void sleep(CardReader cardReader, StateMachineStateListener listener) {
        listener.inProgress();
    }

    @Override
    public boolean isConnected() {
        return true;
    }
}
