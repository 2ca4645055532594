/*
 * Sets the reboot state's error code and its error callback, and answers a repeated reboot with
 * inProgress.
 */
package com.fenterio.commerce;

/**
 * The reader is rebooting; a second reboot reports inProgress.
 */
class CardReaderRebootingState extends CardReaderBusyState {

    @Override
    protected ECCError stateError() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderOperationInProgress);
    }

    @Override
    public void reportListenerError(CardReader cardReader, ECLCardReaderListener listener, ECCError error) {
        // Listener errors in this state surface through the reboot error callback.
        listener.cardReaderRebootError(cardReader, error);
    }

    @Override
    public void reboot(CardReader cardReader, StateMachineStateListener listener) {
        listener.inProgress();
    }
}
