/*
 * Tracks one MAC-value calculation request for a card reader. While the calculation runs, the
 * machine is moved into onDemandOperationInProgressState; when it completes or fails, the machine
 * goes back to the state saved at construction. Start, completion, abort and the result go through
 * the dispatcher, while intermediate progress goes straight to the caller's listener. Every
 * callback holds the machine's stateLock, and alreadyThere and inProgress are both treated as a
 * failure with ECLTransactionInProgress.
 */
package com.fenterio.commerce;

class MacCalculationStateListener extends CardReaderStateMachine.CalculateMacValueStateListener {
    final CardReaderStateMachine machine;
    final CardReaderMacValueListenerDispatcher dispatcher;
    final CardReader cardReader;
    /**
     * This is the state the machine was in before the calculation; completed and failed restore
     * it.
     */
    final CardReaderStateCommands currentState;
    /**
     * This listener receives intermediate progress directly and bypasses the dispatcher.
     */
    final ECLCardReaderCalculateMacValueListener listener;

    MacCalculationStateListener(CardReaderStateMachine machine, CardReaderMacValueListenerDispatcher dispatcherListener, CardReader cardReader, CardReaderStateCommands currentState, ECLCardReaderCalculateMacValueListener listener) {
        this.machine = machine;
        this.dispatcher = dispatcherListener;
        this.cardReader = cardReader;
        this.currentState = currentState;
        this.listener = listener;
    }

    @Override
    public void progress(ECLTransactionProgress progress) {
        synchronized (this.machine.stateLock) {
            this.listener.cardReaderProgress(this.cardReader, progress);
        }
    }

    @Override
    public void calculatedMacValue(ECLMacValueData macValueData) {
        synchronized (this.machine.stateLock) {
            // The COMPLETED progress event goes out before the MAC data. Restoring the state is
            // left to completed.
            this.dispatcher.cardReaderProgress(this.cardReader, ECLTransactionProgress.MAC_VALUE_CALCULATION_COMPLETED);
            this.dispatcher.cardReaderCalculatedMacValue(this.cardReader, macValueData);
        }
    }

    @Override
    public void completed() {
        synchronized (this.machine.stateLock) {
            this.machine.setState(this.currentState);
        }
    }

    @Override
    public void started() {
        synchronized (this.machine.stateLock) {
            this.dispatcher.cardReaderProgress(this.cardReader, ECLTransactionProgress.MAC_VALUE_CALCULATION_STARTED);
            this.machine.setState(CardReaderStateMachine.onDemandOperationInProgressState);
        }
    }

    @Override
    public void failed(ECCError error) {
        synchronized (this.machine.stateLock) {
            // The order is ABORTED progress, then the state restore, then the error. As a result,
            // a listener reacting to the error sees the machine back in its earlier state.
            this.dispatcher.cardReaderProgress(this.cardReader, ECLTransactionProgress.MAC_VALUE_CALCULATION_ABORTED);
            this.machine.setState(this.currentState);
            this.dispatcher.cardReaderCalculateMacValueError(this.cardReader, error);
        }
    }

    @Override
    public void alreadyThere() {
        synchronized (this.machine.stateLock) {
            // This calls failed while already holding stateLock. Java monitors are reentrant, so
            // the nested synchronized in failed does not block this thread.
            failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
        }
    }

    @Override
    public void inProgress() {
        synchronized (this.machine.stateLock) {
            failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
        }
    }
}
