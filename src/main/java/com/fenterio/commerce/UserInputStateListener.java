/*
 * Relays a user input request on the card reader to the operation dispatcher and switches the
 * shared state machine around it. The machine picks the progress events from the input type: true
 * selects the start event and false selects the event sent when input arrives. started moves to
 * onDemandOperationInProgressState; completed or failed restore the state captured at
 * construction. All callbacks hold the machine's stateLock.
 */
package com.fenterio.commerce;

class UserInputStateListener extends CardReaderStateMachine.RetrieveUserInputStateListener {

    final CardReaderStateMachine machine;

    final CardReaderOperationListenerDispatcher dispatcherListener;

    final CardReader cardReader;

    /**
     * Kept so that the same type selects both the start and the end progress events.
     */
    final ECLCardReaderUserInputType userInputType;

    final CardReaderStateCommands currentState;

    /**
     * Instantiates a new user input state listener.
     *
     * @param machine              the machine
     * @param dispatcherListener  the dispatcher listener
     * @param cardReader          the card reader
     * @param userInputType          the user input type
     * @param currentState          the current state
     */
    UserInputStateListener(CardReaderStateMachine machine, CardReaderOperationListenerDispatcher dispatcherListener, CardReader cardReader, ECLCardReaderUserInputType userInputType, CardReaderStateCommands currentState) {

        this.machine = machine;
        this.dispatcherListener = dispatcherListener;
        this.cardReader = cardReader;
        this.userInputType = userInputType;
        this.currentState = currentState;
    }

    @Override
    public void started() {

        synchronized (machine.stateLock) {

            dispatcherListener.deviceOperationProgress(this.cardReader, machine.getUserInputProgress(userInputType, true));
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

            // No aborted event is sent; the state is restored before the error, so receivers see
            // it already reset.
            machine.setState(currentState);

            dispatcherListener.deviceOperationError(this.cardReader, anError);
        }
    }

    @Override
    public void alreadyThere() {

        synchronized (machine.stateLock) {

            // Duplicate requests fail with ECLTransactionInProgress through failed.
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
    public void providedUserInput(String userInput) {

        synchronized (machine.stateLock) {

            dispatcherListener.deviceOperationProgress(this.cardReader, machine.getUserInputProgress(userInputType, false));
            // The input string is delivered as the result; the state returns to currentState only
            // in completed.
            dispatcherListener.deviceOperationCompleted(this.cardReader, userInput);
        }
    }
}
