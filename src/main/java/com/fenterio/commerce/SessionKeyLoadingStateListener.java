/*
 * Tracks one session-key loading request for a card reader. started reports LOADING_STARTED and
 * moves the machine to onDemandOperationInProgressState, and completed and failed restore the
 * state saved at construction. Intermediate progress goes to the caller's listener and the rest
 * goes to the dispatcher, each call made under the machine's stateLock. alreadyThere and
 * inProgress both end in failed with ECLTransactionInProgress.
 */
package com.fenterio.commerce;

class SessionKeyLoadingStateListener extends CardReaderStateMachine.LoadSessionKeysStateListener {
    final CardReaderStateMachine machine;
    final CardReaderLoadSessionKeysListenerDispatcher dispatcher;
    final CardReader cardReader;
    final CardReaderStateCommands currentState;
    /**
     * This listener receives intermediate progress directly and bypasses the dispatcher.
     */
    final ECLCardReaderLoadSessionKeysListener listener;

    SessionKeyLoadingStateListener(CardReaderStateMachine machine, CardReaderLoadSessionKeysListenerDispatcher dispatcherListener, CardReader cardReader, CardReaderStateCommands currentState, ECLCardReaderLoadSessionKeysListener listener) {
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
    public void loadedSessionKeys() {
        synchronized (this.machine.stateLock) {
            this.dispatcher.deviceOperationProgress(this.cardReader, ECLTransactionProgress.SESSION_KEY_LOADING_COMPLETED);
            // Loading keys produces no value, so null is the completed result. Restoring the state
            // waits for completed.
            this.dispatcher.deviceOperationCompleted(this.cardReader, null);
        }
    }

    @Override
    public void started() {
        synchronized (this.machine.stateLock) {
            this.dispatcher.deviceOperationProgress(this.cardReader, ECLTransactionProgress.SESSION_KEY_LOADING_STARTED);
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
            this.dispatcher.deviceOperationProgress(this.cardReader, ECLTransactionProgress.SESSION_KEY_LOADING_ABORTED);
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
