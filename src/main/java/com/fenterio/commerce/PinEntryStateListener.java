/*
 * Relays PIN entry events from the card reader to the retrieve-PIN dispatcher and switches the
 * shared state machine around the entry. started reports PIN_ENTRY_STARTED and moves to
 * onDemandOperationInProgressState. completed restores the state captured at construction, and so
 * does failed after it reports PIN_ENTRY_ABORTED. providedPin reports completion and delivers the
 * PIN but leaves the state change to completed. All callbacks hold the machine's stateLock.
 */
package com.fenterio.commerce;

class PinEntryStateListener extends CardReaderStateMachine.RetrievePinStateListener {

    final CardReaderStateMachine machine;

    final CardReaderRetrievePinListenerDispatcher dispatcherListener;

    final CardReader cardReader;

    /**
     * The state returned to when the PIN step completes or fails.
     */
    final CardReaderStateCommands currentState;

    /**
     * Instantiates a new PIN entry state listener.
     *
     * @param machine              the machine
     * @param dispatcherListener  the dispatcher listener
     * @param cardReader          the card reader
     * @param currentState          the current state
     */
    PinEntryStateListener(CardReaderStateMachine machine, CardReaderRetrievePinListenerDispatcher dispatcherListener, CardReader cardReader, CardReaderStateCommands currentState) {

        this.machine = machine;
        this.dispatcherListener = dispatcherListener;
        this.cardReader = cardReader;
        this.currentState = currentState;
    }

    @Override
    public void started() {

        synchronized (machine.stateLock) {

            dispatcherListener.deviceOperationProgress(this.cardReader, ECLTransactionProgress.PIN_ENTRY_STARTED);

            machine.setState(CardReaderStateMachine.onDemandOperationInProgressState);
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

            dispatcherListener.deviceOperationProgress(this.cardReader, ECLTransactionProgress.PIN_ENTRY_ABORTED);

            // Restored before the error is dispatched, so error receivers see the earlier state.
            machine.setState(currentState);

            dispatcherListener.deviceOperationError(cardReader, anError);
        }
    }

    @Override
    public void alreadyThere() {

        synchronized (machine.stateLock) {

            // A duplicate request becomes ECLTransactionInProgress; the reentrant lock permits the
            // nested synchronized block in failed.
            failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
        }
    }

    @Override
    public void progress(ECLTransactionProgress aProgress) {

        synchronized (machine.stateLock) {

            dispatcherListener.deviceOperationProgress(this.cardReader, aProgress);
        }
    }

    @Override
    public void providedPin(ECLCardReaderPin pin) {

        synchronized (machine.stateLock) {

            // PIN_ENTRY_COMPLETED goes out before the PIN itself is delivered.
            dispatcherListener.deviceOperationProgress(this.cardReader, ECLTransactionProgress.PIN_ENTRY_COMPLETED);
            dispatcherListener.deviceOperationCompleted(cardReader, pin);
        }
    }
}
