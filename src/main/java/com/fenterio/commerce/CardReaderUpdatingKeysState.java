package com.fenterio.commerce;

import java.util.List;

/**
 * Keys are being loaded on the reader. The reader counts as being updated (isBusy); a second key load reports inProgress.
 */
class CardReaderUpdatingKeysState extends CardReaderState {

    @Override
    protected ECCError stateError() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUpdatingKeys);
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
        listener.cardReaderUpdateError(cardReader, error);
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public void loadSessionKeys(CardReader cardReader, List<ECLSessionKey> keys, CardReaderStateMachine.LoadSessionKeysStateListener listener) {
        listener.inProgress();
    }

    @Override
    public void updateKeys(CardReader cardReader, CardReaderStateMachine.UpdateKeysStateListener listener, List<ECLPublicKeyData> keyList, String keySetName) {
        listener.inProgress();
    }

    @Override
    public boolean isConnected() {
        return true;
    }
}
