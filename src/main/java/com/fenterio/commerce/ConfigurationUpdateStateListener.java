/*
 * Reports the lifecycle of a card reader configuration update to the operation dispatcher and
 * switches the shared state machine around it. started moves the machine to the
 * on-demand-operation state. completed sends a completion progress event and a null result, then
 * restores the state captured at construction. failed sends an aborted event, restores that state
 * and then reports the error. Repeated or overlapping requests are turned into an
 * ECLTransactionInProgress failure, and all work happens under the machine's stateLock.
 */
package com.fenterio.commerce;

class ConfigurationUpdateStateListener extends StateMachineStateListener {

    final CardReaderStateMachine machine;

    final CardReaderOperationListenerDispatcher dispatcherListener;

    final CardReader cardReader;

    final CardReaderStateCommands currentState;

    final ECLCardReaderOperationListener listener;

    /**
     * Instantiates a new configuration update state listener.
     *
     * @param machine              the machine
     * @param dispatcherListener  the dispatcher listener
     * @param cardReader          the card reader
     * @param currentState          the current state
     * @param listener                 the listener
     */
    ConfigurationUpdateStateListener(CardReaderStateMachine machine, CardReaderOperationListenerDispatcher dispatcherListener, CardReader cardReader, CardReaderStateCommands currentState, ECLCardReaderOperationListener listener) {

        this.machine = machine;
        this.dispatcherListener = dispatcherListener;
        this.cardReader = cardReader;
        this.currentState = currentState;
        this.listener = listener;
    }

    @Override
    public void started() {

        synchronized (machine.stateLock) {

            dispatcherListener.deviceOperationProgress(this.cardReader, ECLTransactionProgress.CARD_READER_CONFIGURATION_UPDATE_STARTED);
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

            dispatcherListener.deviceOperationProgress(this.cardReader, ECLTransactionProgress.CARD_READER_CONFIGURATION_UPDATE_COMPLETED);
            // The update has no result object, so completion is signalled with null; receivers of
            // this callback get null as the result.
            dispatcherListener.deviceOperationCompleted(this.cardReader, null);
            // The state is restored only after both notifications, so their receivers still see
            // the on-demand-operation state.
            machine.setState(currentState);
        }

    }

    @Override
    public void failed(ECCError anError) {

        synchronized (machine.stateLock) {

            dispatcherListener.deviceOperationProgress(this.cardReader, ECLTransactionProgress.CARD_READER_CONFIGURATION_UPDATE_ABORTED);

            // Restored before the error goes out, so error receivers see the previous state.
            machine.setState(currentState);

            dispatcherListener.deviceOperationError(cardReader, anError);
        }
    }

    @Override
    public void alreadyThere() {

        synchronized (machine.stateLock) {

            // The nested locking on stateLock inside failed works because Java monitors are
            // reentrant.
            failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
        }
    }

    @Override
    public void progress(ECLTransactionProgress aProgress) {

        synchronized (machine.stateLock) {

            // Progress bypasses the dispatcher and goes to the caller-supplied listener.
            listener.deviceOperationProgress(this.cardReader, aProgress);
        }
    }
}
