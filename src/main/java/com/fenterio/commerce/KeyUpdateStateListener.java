/*
 * Follows a card reader key update and keeps the shared state machine in step with it. started
 * switches to updatingKeysState, and completed or failed return to the state captured at
 * construction. After a completion, that state also re-registers the machine's card reader
 * listener dispatcher with the reader. Results, percentage progress and errors go to the wrapper
 * listener, and every callback holds the machine's stateLock.
 */
package com.fenterio.commerce;

class KeyUpdateStateListener extends CardReaderStateMachine.UpdateKeysStateListener {

    final UpdateKeysListenerWrapper dispatcherListener;

    final CardReaderStateMachine machine; 

    final CardReader cardReader;

    final CardReaderStateCommands currentState;

    /**
     * Instantiates a new key update state listener.
     *
     * @param machine              the machine
     * @param dispatcherListener  the dispatcher listener
     * @param cardReader          the card reader
     * @param currentState          the current state
     */
    KeyUpdateStateListener(CardReaderStateMachine machine, UpdateKeysListenerWrapper dispatcherListener, CardReader cardReader, CardReaderStateCommands currentState) {

        this.machine = machine;
        this.dispatcherListener = dispatcherListener;
        this.cardReader = cardReader;
        this.currentState = currentState;
    }

    @Override
    public void updatedKeys(ECLCardReaderKeysResult result) {

        synchronized (machine.stateLock) {

            // Only reports the result; the state change happens later, in completed.
            dispatcherListener.deviceOperationCompleted(cardReader, result);
        }
    }

    @Override
    public void deviceUpdateProgress(int percent, ECLCardReaderUpdateOperation operation) {

        synchronized (machine.stateLock) {

            // The percent and the operation being applied are passed through unchanged; no range
            // check is done here.
            dispatcherListener.updateKeysPercentComplete(percent, operation);
        }
    }

    @Override
    public void started() {

        synchronized (machine.stateLock) {

            machine.setState(CardReaderStateMachine.updatingKeysState);
        }
    }

    @Override
    public void inProgress() {

        synchronized (machine.stateLock) {

            // A request made while keys are updating fails with ECLCardReaderUpdatingKeys rather
            // than the generic in-progress code.
            failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUpdatingKeys));
        }
    }

    @Override
    public void completed() {

        synchronized (machine.stateLock) {

            machine.setState(currentState);

            // Re-registration happens only on success and only after the state is restored; failed
            // skips it.
            currentState.registerListener(cardReader, machine.cardReaderListenerDispatcher);
        }

    }

    @Override
    public void failed(ECCError anError) {

        synchronized (machine.stateLock) {

            machine.setState(currentState);

            dispatcherListener.deviceOperationError(cardReader, anError);
        }
    }

    @Override
    public void alreadyThere() {

        synchronized (machine.stateLock) {

            failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUpdatingKeys));
        }
    }

    @Override
    public void progress(ECLTransactionProgress aProgress) {

        synchronized (machine.stateLock) {

            dispatcherListener.deviceOperationProgress(this.cardReader, aProgress);
        }
    }
}
