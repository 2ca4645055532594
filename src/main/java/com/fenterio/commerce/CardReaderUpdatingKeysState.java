package com.fenterio.commerce;

import java.util.List;

/**
 * Keys are being loaded on the reader. The reader counts as being updated (isBusy); a second key load reports inProgress.
 */
class CardReaderUpdatingKeysState extends CardReaderBusyState {

    @Override
    protected ECCError stateError() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUpdatingKeys);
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
}
