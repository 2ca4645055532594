package com.fenterio.commerce;

/**
 * The reader's software or configuration is being updated. The reader counts as being updated (isBusy), and a second update reports inProgress.
 */
class CardReaderUpdatingState extends CardReaderBusyState {

    @Override
    protected ECCError stateError() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUpdating);
    }

    @Override
    public void applyUpdate(CardReader cardReader, CardReaderStateMachine.UpdateListener listener, boolean forceSoftwareUpdate) {
        listener.inProgress();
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
