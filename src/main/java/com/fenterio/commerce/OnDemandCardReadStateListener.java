/*
 * Turns card reader events for an on-demand card read into progress, data and error notifications
 * on the retrieve-card-data dispatcher. started prompts for card entry and moves the machine to
 * onDemandCardReadInProgressState; completed or failed return it to the state captured at
 * construction. Magnetic-stripe data completes the operation at once. EMV data is only handed on
 * to the dispatcher as EMV data, with no completion call. Most callbacks take the machine's
 * stateLock, but progress does not.
 */
package com.fenterio.commerce;

class OnDemandCardReadStateListener extends CardReaderStateMachine.RetrieveCardDataStateListener {

    final CardReaderStateMachine machine; 

    final CardReaderRetrieveCardDataListenerDispatcher dispatchListener;

    final CardReader cardReader;

    final CardReaderStateCommands currentState;

    /**
     * Instantiates a new on-demand card read state listener.
     *
     * @param machine         the machine
     * @param dispatchListener  the dispatch listener
     * @param cardReader      the card reader
     * @param currentState      the current state
     */
    OnDemandCardReadStateListener(CardReaderStateMachine machine, CardReaderRetrieveCardDataListenerDispatcher dispatchListener, CardReader cardReader, CardReaderStateCommands currentState) {

        this.machine = machine;
        this.dispatchListener = dispatchListener;
        this.cardReader = cardReader;
        this.currentState = currentState;
    }

    @Override
    public void started() {

        synchronized (machine.stateLock) {

            dispatchListener.deviceOperationProgress(cardReader, ECLTransactionProgress.CARD_ENTRY_PROMPTED);
            machine.setState(CardReaderStateMachine.onDemandCardReadInProgressState);
        }

    }

    @Override
    public void inProgress() {

        synchronized (machine.stateLock) {

            failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
        }
    }

    @Override
    public void completed() {

        synchronized (machine.stateLock) {

            machine.setState(currentState);
        }

    }

    @Override
    public void failed(ECCError anError) {

        synchronized (machine.stateLock) {

            // CARD_READ_ERROR is sent first, then the state is restored, then the error is sent,
            // so error receivers see the previous state.
            dispatchListener.deviceOperationProgress(cardReader, ECLTransactionProgress.CARD_READ_ERROR);

            machine.setState(currentState);

            dispatchListener.deviceOperationError(cardReader, anError);
        }
    }

    @Override
    public void alreadyThere() {

        synchronized (machine.stateLock) {

            failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
        }
    }

    @Override
    public void progress(ECLTransactionProgress aProgress) {

        // Runs without stateLock, unlike the other callbacks here, so it can interleave with them.
        dispatchListener.deviceOperationProgress(this.cardReader, aProgress);
    }

    @Override
    public void providedMagStripeCardData(ECLMagStripeCardData data) {

        synchronized (machine.stateLock) {

            // Stays null for any source other than MANUALLY_ENTERED or SWIPE, and then no
            // source-specific event is sent.
            ECLTransactionProgress progress = null;

            switch(data.getSource()) {

                case MANUALLY_ENTERED:
                    progress = ECLTransactionProgress.CARD_MANUALLY_ENTERED;
                    break;
                case SWIPE:
                    progress = ECLTransactionProgress.CARD_SWIPED;
                    break;
            }

            if (progress != null) {
                dispatchListener.deviceOperationProgress(this.cardReader, progress);
            }

            // For a swipe the sequence is CARD_SWIPED, then CARD_ENTRY_COMPLETED, then completion
            // with the data. The state is not changed here but in completed.
            dispatchListener.deviceOperationProgress(this.cardReader, ECLTransactionProgress.CARD_ENTRY_COMPLETED);
            dispatchListener.deviceOperationCompleted(this.cardReader, data);
        }
    }

    @Override
    public void providedEMVCardData(ECLEmvCardData data) {

        synchronized (machine.stateLock) {

            dispatchListener.deviceOperationProgress(this.cardReader, ECLTransactionProgress.SMARTCARD_INSERTED);
            // EMV data does not complete the operation here; it is passed on through
            // cardReaderProvidedEmvData only.
            dispatchListener.cardReaderProvidedEmvData(this.cardReader, data);
        }
    }
}
