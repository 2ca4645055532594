/*
 * Receives the outcome of cancelling a card data retrieval that is in progress, and reports it
 * through the cancel dispatcher. Only completed and failed act. Success moves the machine to
 * initializedState, whatever state was captured at construction. Failure logs the error, reports
 * it and returns the machine to that captured state. The remaining callbacks, including any card
 * data that arrives, are ignored.
 */
package com.fenterio.commerce;

class CancelRetrieveCardDataStateListener extends CardReaderStateMachine.RetrieveCardDataStateListener {

    final CardReaderStateMachine machine; 

    final CardReader cardReader;

    final CardReaderCancelRetrieveCardDataListenerDispatcher dispatchListener;

    /**
     * Used only on failure; a successful cancel moves to initializedState instead.
     */
    final CardReaderStateCommands currentState;

    /**
     * Instantiates a new cancel retrieve card data state listener.
     *
     * @param machine         the machine
     * @param dispatchListener  the dispatch listener
     * @param cardReader      the card reader
     * @param currentState      the current state
     */
    CancelRetrieveCardDataStateListener(CardReaderStateMachine machine, CardReaderCancelRetrieveCardDataListenerDispatcher dispatchListener, CardReader cardReader, CardReaderStateCommands currentState) {

        this.machine = machine;
        this.dispatchListener = dispatchListener;
        this.cardReader = cardReader;
        this.currentState = currentState;
    }

    @Override
    public void started() {
    }

    @Override
    public void inProgress() {
    }

    @Override
    public void completed() {

        synchronized (machine.stateLock) {

            // The success callback runs before the machine moves to initializedState, and both
            // happen under the lock.
            dispatchListener.cardReaderCancelRetrieveCardDataDidSucceed(cardReader);

            machine.setState(CardReaderStateMachine.initializedState);
        }
    }

    @Override
    public void failed(ECCError anError) {

        synchronized (machine.stateLock) {

            CardReaderStateMachine.commerceLogger.error("CardReaderStateMachine: cancelRetrieveCardData failed {}", anError);

            dispatchListener.cardReaderCancelRetrieveCardDataDidFail(cardReader, anError);

            machine.setState(currentState);
        }
    }

    @Override
    public void alreadyThere() {
    }

    @Override
    public void progress(ECLTransactionProgress aProgress) {
    }

    /**
     * Card data that arrives after the cancel request is dropped.
     */
    @Override
    public void providedEMVCardData(ECLEmvCardData data) {
    }

    @Override
    public void providedMagStripeCardData(ECLMagStripeCardData data) {
    }
}
