/*
 * Tracks one MAC-value validation request for a card reader. started reports VALIDATION_STARTED
 * and moves the machine to onDemandOperationInProgressState, and completed and failed put back the
 * state saved at construction. Intermediate progress goes to the caller's listener and everything
 * else goes to the wrapper dispatcher, each call made under the machine's stateLock. alreadyThere
 * and inProgress both end in failed with ECLTransactionInProgress.
 */
package com.fenterio.commerce;

class MacValidationStateListener extends CardReaderStateMachine.ValidateMacValueStateListener {
    final CardReaderStateMachine machine;
    final MacValidationListenerWrapper dispatcher;
    final CardReader cardReader;
    final CardReaderStateCommands currentState;
    /**
     * This listener receives intermediate progress directly and bypasses the wrapper.
     */
    final ECLCardReaderValidateMacValueListener listener;

    MacValidationStateListener(CardReaderStateMachine machine, MacValidationListenerWrapper dispatcherListener, CardReader cardReader, CardReaderStateCommands currentState, ECLCardReaderValidateMacValueListener listener) {
        this.machine = machine;
        this.dispatcher = dispatcherListener;
        this.cardReader = cardReader;
        this.currentState = currentState;
        this.listener = listener;
    }

    @Override
    public void progress(ECLTransactionProgress progress) {
        synchronized (this.machine.stateLock) {
            this.listener.deviceOperationProgress(this.cardReader, progress);
        }
    }

    @Override
    public void validatedMacValue(boolean valid) {
        synchronized (this.machine.stateLock) {
            this.dispatcher.deviceOperationProgress(this.cardReader, ECLTransactionProgress.MAC_VALUE_VALIDATION_COMPLETED);
            // The validity flag is boxed because deviceOperationCompleted takes an object result.
            // For example, false reaches the listener as Boolean.FALSE.
            this.dispatcher.deviceOperationCompleted(this.cardReader, Boolean.valueOf(valid));
        }
    }

    @Override
    public void started() {
        synchronized (this.machine.stateLock) {
            this.dispatcher.deviceOperationProgress(this.cardReader, ECLTransactionProgress.MAC_VALUE_VALIDATION_STARTED);
            this.machine.setState(CardReaderStateMachine.onDemandOperationInProgressState);
        }
    }

    @Override
    public void completed() {
        synchronized (this.machine.stateLock) {
            this.machine.setState(this.currentState);
        }
    }

    @Override
    public void failed(ECCError error) {
        synchronized (this.machine.stateLock) {
            // The order is ABORTED progress, then the state restore, then the error, so the
            // listener sees the earlier state when the error arrives.
            this.dispatcher.deviceOperationProgress(this.cardReader, ECLTransactionProgress.MAC_VALUE_VALIDATION_ABORTED);
            this.machine.setState(this.currentState);
            this.dispatcher.deviceOperationError(this.cardReader, error);
        }
    }

    @Override
    public void alreadyThere() {
        synchronized (this.machine.stateLock) {
            // stateLock is reentrant, so failed takes it again on this same thread without
            // blocking.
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
