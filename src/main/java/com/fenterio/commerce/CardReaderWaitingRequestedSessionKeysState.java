package com.fenterio.commerce;

import java.util.List;

/**
 * The reader asked for configuration session keys and waits for the app to provide them. The keys
 * are loaded on the reader here, and the confirmation that follows the load lets the transaction
 * go on.
 */
class CardReaderWaitingRequestedSessionKeysState extends CardReaderTransactionInProgressState {

    @Override
    public void loadSessionKeys(CardReader cardReader, List<ECLSessionKey> keys,
            CardReaderStateMachine.LoadSessionKeysStateListener listener) {
        listener.started();
        cardReader.getImpl().loadSessionKeys(keys, listener);
    }

    @Override
    public void startTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            StateMachineTransactionStateListener listener) {
        // The keys are on the reader; it carries on with the transaction on its own.
        listener.progress(ECLTransactionProgress.DEVICE_CONFIGURATION_SESSION_KEYS_REQUESTED_COMPLETED);
    }
}
