/*
 * Follows a reset request for one card reader, with each callback holding the machine's stateLock.
 * started moves the machine to resettingState and announces the reset. completed and failed choose
 * the next state and may cancel the reader's current transaction before the dispatcher is told the
 * outcome. The state passed to the constructor is restored when a transaction was active or when
 * the reset failed.
 */
package com.fenterio.commerce;

class ReaderResetStateListener extends StateMachineStateListener {
    final CardReaderStateMachine machine;
    final CardReader cardReader;
    final CardReaderStateCommands currentState;

    ReaderResetStateListener(CardReaderStateMachine machine, CardReader cardReader, CardReaderStateCommands currentState) {
        this.machine = machine;
        this.cardReader = cardReader;
        this.currentState = currentState;
    }

    @Override
    public void progress(ECLTransactionProgress progress) {
        synchronized (this.machine.stateLock) {
            this.machine.cardReaderListenerDispatcher.cardReaderProgress(this.cardReader, progress);
        }
    }

    @Override
    public void started() {
        synchronized (this.machine.stateLock) {
            this.machine.setState(CardReaderStateMachine.resettingState);
            this.machine.cardReaderListenerDispatcher.cardReaderProgress(this.cardReader, ECLTransactionProgress.PIN_PAD_RESETTING);
            this.machine.cardReaderListenerDispatcher.cardReaderWillReset(this.cardReader);
        }
    }

    @Override
    public void completed() {
        synchronized (this.machine.stateLock) {
            // With an active transaction, the saved state comes back and that transaction is
            // cancelled; with none, the machine goes to initializedState. cardReaderDidReset
            // follows in both cases.
            if (this.cardReader.getActiveTransaction() != null) {
                this.machine.setState(this.currentState);
                this.cardReader.cancelCurrentTransaction(false);
            } else {
                this.machine.setState(CardReaderStateMachine.initializedState);
            }
            this.machine.cardReaderListenerDispatcher.cardReaderDidReset(this.cardReader);
        }
    }

    @Override
    public void alreadyThere() {
    }

    @Override
    public void failed(ECCError error) {
        synchronized (this.machine.stateLock) {
            // The current transaction is cancelled for every failure except one whose debug
            // description equals ECLCardReaderUnsupportedFeature, ignoring case. In that case a
            // running transaction is left in place.
            if (!error.getDebugDescription().equalsIgnoreCase(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature.toString())) {
                this.cardReader.cancelCurrentTransaction(false);
            }
            this.machine.setState(this.currentState);
            this.machine.cardReaderListenerDispatcher.cardReaderResetError(this.cardReader, error);
        }
    }

    @Override
    public void inProgress() {
    }
}
