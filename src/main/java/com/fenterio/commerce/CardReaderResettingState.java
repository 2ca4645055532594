/*
 * Sets the reset state's error code and its error callback, and answers a repeated reset with
 * inProgress.
 */
package com.fenterio.commerce;

/**
 * The reader is being reset; a second reset reports inProgress.
 */
class CardReaderResettingState extends CardReaderBusyState {

    @Override
    protected ECCError stateError() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderIsResetting);
    }

    @Override
    public void reportListenerError(CardReader cardReader, ECLCardReaderListener listener, ECCError error) {
        // Listener errors in this state surface through the reset error callback.
        listener.cardReaderResetError(cardReader, error);
    }

    @Override
    public void reset(CardReader cardReader, StateMachineStateListener listener) {
        listener.inProgress();
    }
}
