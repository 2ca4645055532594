/*
 * Follows a configuration update for one card reader under the machine's stateLock. The machine's
 * pendingFlag is true from started until completed or failed clears it. started moves the machine
 * to updatingState; completed returns it to the state saved at construction, and failed drops to
 * connectedState only if the machine is still updating. Update percentages, certificate requests
 * and manual-reboot requests are forwarded to cardReaderListenerDispatcher.
 */
package com.fenterio.commerce;

class ReaderUpdateStateListener extends CardReaderStateMachine.UpdateListener {
    final CardReaderStateMachine machine;
    final CardReader cardReader;
    final CardReaderStateCommands currentState;

    ReaderUpdateStateListener(CardReaderStateMachine machine, CardReader cardReader, CardReaderStateCommands currentState) {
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
            // pendingFlag is set before the state change, so it is already true once updatingState
            // takes effect.
            this.machine.pendingFlag = true;
            this.machine.setState(CardReaderStateMachine.updatingState);
            this.machine.cardReaderListenerDispatcher.cardReaderWillUpdateConfiguration(this.cardReader);
        }
    }

    @Override
    public void completed() {
        synchronized (this.machine.stateLock) {
            this.machine.pendingFlag = false;
            // After the update the disconnect listener is registered again and the saved state is
            // restored. That state then tells the dispatcher how the update ended.
            this.machine.registerDisconnectListener(this.cardReader);
            this.machine.setState(this.currentState);
            this.currentState.registerListener(this.cardReader, this.machine.cardReaderListenerDispatcher);
        }
    }

    @Override
    public void cardReaderUpdateProgress(int progress, ECLCardReaderUpdateOperation operation) {
        // Unlike the other forwarding callbacks here, update percentages are forwarded without
        // taking stateLock.
        this.machine.cardReaderListenerDispatcher.cardReaderUpdateProgress(this.cardReader, progress, operation);
    }

    @Override
    public void requiresCertificateInfo() {
        synchronized (this.machine.stateLock) {
            this.machine.cardReaderListenerDispatcher.cardReaderRequiresKeystoreInfoUpdate(this.cardReader);
        }
    }

    @Override
    public void alreadyThere() {
    }

    @Override
    public void failed(ECCError error) {
        synchronized (this.machine.stateLock) {
            this.machine.pendingFlag = false;
            // If the machine has already left updatingState, its current state is kept. Otherwise
            // it goes to connectedState, not to the saved state that completed restores.
            if (this.machine.currentState == CardReaderStateMachine.updatingState) {
                this.machine.setState(CardReaderStateMachine.connectedState);
            }
            // The saved state, not the machine's current one, reports the error to the dispatcher.
            this.currentState.reportListenerError(this.cardReader, this.machine.cardReaderListenerDispatcher, error);
        }
    }

    @Override
    public void inProgress() {
    }

    @Override
    public void requiresManualReboot() {
        synchronized (this.machine.stateLock) {
            // Every manual-reboot request is forwarded with the flag set to true.
            this.machine.cardReaderListenerDispatcher.cardReaderShouldManuallyReboot(this.cardReader, true);
        }
    }
}
